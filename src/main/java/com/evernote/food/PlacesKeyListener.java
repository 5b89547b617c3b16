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
        // Both press and release of Enter are consumed; only the press reaches refreshSearch.
        return keyCode == KeyEvent.KEYCODE_ENTER
                && (keyEvent.getAction() != KeyEvent.ACTION_DOWN || activity.refreshSearch());
    }
}
