/*
 * Refreshes the search on the keyboard's search action, reporting it handled only if refreshSearch
 * returns true; any other action is left unhandled without a refresh.
 */
package com.evernote.food;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Refreshes the search on the keyboard's search action.
 */
final class PlacesSearchActionListener implements TextView.OnEditorActionListener {

    private final PlacesActivity activity;

    PlacesSearchActionListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        return actionId == EditorInfo.IME_ACTION_SEARCH && activity.refreshSearch();
    }
}
