package com.evernote.food;

import android.view.KeyEvent;
import android.view.View;

final class PlacesKeyListener implements View.OnKeyListener {

    private final PlacesActivity activity;

    PlacesKeyListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
        // The key action is not checked, so both press and release of Enter reach refreshSearch.
        return keyCode == KeyEvent.KEYCODE_ENTER && activity.refreshSearch();
    }
}
