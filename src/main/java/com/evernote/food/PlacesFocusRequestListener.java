/*
 * Shows the prompt whenever the watched view gains focus; losing focus does nothing.
 */
package com.evernote.food;

import android.view.View;

final class PlacesFocusRequestListener implements View.OnFocusChangeListener {

    private final PlacesActivity activity;

    PlacesFocusRequestListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.showPrompt();
        }
    }
}
