/*
 * On finger lift the box takes focus and the keyboard is shown; returning false lets the view
 * still handle every touch event itself.
 */
package com.evernote.food;

import android.view.MotionEvent;
import android.view.View;

import com.evernote.util.KeyboardUtils;

/** A touch on the search box brings the keyboard back. */
final class SearchTouchListener implements View.OnTouchListener {
    final SlidingMainActivity activity;

    SearchTouchListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.requestFocus();
            KeyboardUtils.showSoftKeyboard(v);
        }
        return false;
    }
}
