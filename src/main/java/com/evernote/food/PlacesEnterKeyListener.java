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

        // Both press and release of Enter are consumed; only the press calls refreshSearch.
        // Other keys are not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return keyEvent.getAction() != KeyEvent.ACTION_DOWN || activity.refreshSearch();

        } else {
            return false;
        }
    }
}
