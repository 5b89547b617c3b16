/*
 * Dialog click handler that forwards the clicked index to MealActivity.onPhotoElementAction.
 */
package com.evernote.food;

import android.content.DialogInterface;

final class DialogButtonListener
  implements DialogInterface.OnClickListener
{
  final MealActivity activity;

  DialogButtonListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // which is the item position for list dialogs, or a negative button constant for buttons.
    this.activity.onPhotoElementAction(which);
  }
}
