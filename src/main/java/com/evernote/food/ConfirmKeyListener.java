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
    // Returns true only for the center key, so other key events on this view pass on.
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
    {
      if (event.getAction() == KeyEvent.ACTION_UP)
        this.activity.showDateDialog();
      return true;
    }
    return false;
  }
}
