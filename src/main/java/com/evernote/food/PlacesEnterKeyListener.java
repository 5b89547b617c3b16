package com.evernote.food;

import android.view.KeyEvent;
import android.view.View;

/**
 * User pressed Enter key. Refresh the search.
 */
final class PlacesEnterKeyListener implements View.OnKeyListener {

    private final PlacesActivity activity;

    PlacesEnterKeyListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {

        // The key action is not checked, so both press and release of Enter call refreshSearch.
        // Other keys are not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return activity.refreshSearch();

        } else {
            return false;
        }
    }
}
