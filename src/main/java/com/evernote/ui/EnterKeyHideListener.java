/*
 * Key listener for the Facebook timeline screen that hides the soft keyboard when Enter is pressed
 * in the share-message field.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class EnterKeyHideListener
  implements View.OnKeyListener
{
  final FacebookTimelineActivity activity;

  EnterKeyHideListener(FacebookTimelineActivity paramFacebookTimelineActivity)
  {
    this.activity = paramFacebookTimelineActivity;
  }

  public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    // Returning true consumes Enter, so no newline reaches the field; other keys pass through.
    boolean bool = false;
    // Matches both the key-down and key-up events of Enter; flag 2 is
    // InputMethodManager.HIDE_NOT_ALWAYS.
    if (paramInt == KeyEvent.KEYCODE_ENTER)
    {
      ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.shareMessage.getWindowToken(), 2);
      bool = true;
    }
    return bool;
  }
}
