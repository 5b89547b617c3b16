/*
 * Hides the soft keyboard from the window that holds the activity's focusStealer view.
 */
package com.evernote.food;

import android.util.Log;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardRunnable implements Runnable {

  final MealBrowserActivity activity;

  HideKeyboardRunnable(MealBrowserActivity mealbrowseractivity)
  {
      super();
      this.activity = mealbrowseractivity;
  }

  @Override
  public final void run()
  {
      // The keyboard is hidden by window token, so the focusStealer view has to be attached to a
      // window for the call to work. Flags of 0 ask for no special hide behaviour.
      Log.d("MealBrowserActivity", "try to hide keyboard");
      ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.focusStealer.getApplicationWindowToken(), 0);
  }
}
