/*
 * Dialog click handler that runs a supplied action only when the dialog is confirmed.
 */
package com.evernote.food;

import android.content.DialogInterface;

final class DialogConfirmListener
  implements DialogInterface.OnClickListener
{
  final MealActivity activity;
  final Runnable runnable;

  DialogConfirmListener(MealActivity activity, Runnable runnable)
  {
    this.activity = activity;
    this.runnable = runnable;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
    // -1 is DialogInterface.BUTTON_POSITIVE; negative, neutral and list clicks fall to default and
    // do nothing.
    case -1:
      this.runnable.run();
      break;
    default:
      break;
    }
  }
}
