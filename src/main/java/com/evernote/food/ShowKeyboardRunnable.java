/*
 * Forces the soft keyboard up for the meal browser's search box. SearchFieldTouchListener posts it
 * 300 ms after a touch down in the field.
 */
package com.evernote.food;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {

  final SearchFieldTouchListener touchListener;
  
  ShowKeyboardRunnable(SearchFieldTouchListener listener) {
    super();
    this.touchListener = listener;
  }
  
  @Override
  public void run() {
    Log.d("MealBrowserActivity", "try to show keyboard");
    InputMethodManager imm =
      (InputMethodManager) this.touchListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_FORCED asks for the keyboard even though the show was not started by the user directly.
    imm.showSoftInput(this.touchListener.activity.searchBox, InputMethodManager.SHOW_FORCED);
  }
}
