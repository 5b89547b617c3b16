/*
 * Dialog button handler that removes managed dialog 104 from MealActivity, so a later
 * showDialog(104) builds it again.
 */
package com.evernote.food;

import android.content.DialogInterface;

final class DismissDialog104Listener
  implements DialogInterface.OnClickListener
{
  final MealActivity activity;

  DismissDialog104Listener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.removeDialog(104);
  }
}
