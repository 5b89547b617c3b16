/*
 * Refreshes the search on the keyboard's search action; the event counts as handled only when the
 * action is search and refreshSearch returns true, and other actions never call it.
 */
package com.evernote.food;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * User hit the Search button on the keyboard.
 */
final class PlacesEditorActionListener implements TextView.OnEditorActionListener {

    private final PlacesActivity activity;

    PlacesEditorActionListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyEvent) {
        return actionId == EditorInfo.IME_ACTION_SEARCH && activity.refreshSearch();
    }
}
