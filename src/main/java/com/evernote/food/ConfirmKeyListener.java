package com.evernote.food;

import android.view.KeyEvent;
import android.view.View;

/**
 * Opens the date dialog from the key that has code 23.
 */
final class ConfirmKeyListener
  implements View.OnKeyListener
{
  final MealActivity activity;

  ConfirmKeyListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // Returns true for every key, so all key events on this view are consumed.
    if (keyCode == 23)
      this.activity.showDateDialog();
    return true;
  }
}
