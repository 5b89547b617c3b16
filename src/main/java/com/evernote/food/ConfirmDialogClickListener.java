/*
 * Adapts a confirmation dialog's button clicks so that only the positive button runs the supplied
 * action. Every other button falls through without running anything.
 */
package com.evernote.food;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements android.content.DialogInterface.OnClickListener {

  final MealBrowserActivity activity;
  final Runnable action;
  
  ConfirmDialogClickListener(MealBrowserActivity act, Runnable okAction) {
    super();
    this.activity = act;
    this.action = okAction;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      // Only the positive button triggers the action; negative, neutral or any other value is
      // ignored.
      case DialogInterface.BUTTON_POSITIVE:
        this.action.run();
        break;
        
      default:
        break;
    }
  }

}
