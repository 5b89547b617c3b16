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
    // Returns true only for key 23, so other key events on this view pass on.
    if (keyCode == 23)
    {
      if (event.getAction() == KeyEvent.ACTION_UP)
        this.activity.showDateDialog();
      return true;
    }
    return false;
  }
}
