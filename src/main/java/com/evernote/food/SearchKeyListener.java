/*
 * Acts on the Enter release only, so one press searches once; the Enter press itself returns false
 * and goes on to the view. The view must be a TextView.
 */
package com.evernote.food;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/** Enter in the search box runs the search. */
final class SearchKeyListener implements View.OnKeyListener {
    final SlidingMainActivity activity;

    SearchKeyListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.performSearch(((TextView) v).getText().toString());
            return true;
        }
        return false;
    }
}
