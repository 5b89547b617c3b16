/*
 * Dialog button handler that removes managed dialog 103 from MealActivity, so a later
 * showDialog(103) builds it again.
 */
package com.evernote.food;

import android.content.DialogInterface;

final class DismissDialog103Listener
  implements DialogInterface.OnClickListener
{
  final MealActivity activity;

  DismissDialog103Listener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.removeDialog(103);
  }
}
