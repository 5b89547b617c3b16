/*
 * Click handler that opens the My Places list from the places screen; the clicked view is ignored.
 */
package com.evernote.food;

import android.view.View;

/**
 * Opens My Places on click.
 */
final class PlacesClickListener implements View.OnClickListener {

    private final PlacesActivity activity;

    PlacesClickListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        activity.openMyPlaces();
    }
}
