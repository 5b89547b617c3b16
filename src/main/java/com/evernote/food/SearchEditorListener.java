/*
 * IME_NULL is also accepted because a hardware Enter reaches this listener with that id; both
 * return true so the editor's default action does not run, while other actions return false.
 */
package com.evernote.food;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's search action runs the search. */
final class SearchEditorListener implements TextView.OnEditorActionListener {
    final SlidingMainActivity activity;

    SearchEditorListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            activity.performSearch(v.getText().toString());
            return true;
        }
        return false;
    }
}
