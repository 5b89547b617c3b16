/*
 * When the location field gains focus, the screen shows the location list and the hint is cleared;
 * when it loses focus, the location UI is updated again.
 */
package com.evernote.food;

import android.view.View;

/**
 * Shows the list of locations while the location field has focus.
 */
final class PlacesFocusListener implements View.OnFocusChangeListener {

    private final PlacesActivity activity;

    PlacesFocusListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.setState(PlacesState.ShowingLocations);
            activity.locationEdit.setHint(null);
        } else {
            activity.updateLocationUi();
        }
    }
}
