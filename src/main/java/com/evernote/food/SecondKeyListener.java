package com.evernote.food;

import android.view.KeyEvent;
import android.view.View;

/**
 * Opens the time dialog from the key that has code 23.
 */
final class SecondKeyListener
  implements View.OnKeyListener
{
  final MealActivity activity;

  SecondKeyListener(MealActivity activity)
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
        this.activity.showTimeDialog();
      return true;
    }
    return false;
  }
}
