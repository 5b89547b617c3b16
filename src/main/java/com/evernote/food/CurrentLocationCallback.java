/*
 * Receives a location result and hands it, with this callback, to the places screen's UI thread,
 * where CurrentLocationRunnable decides what to do.
 */
package com.evernote.food;

import android.location.Location;

/**
 * Callback for getting the current location.
 */
final class CurrentLocationCallback extends LocationCallback {

    final PlacesActivity activity;

    CurrentLocationCallback(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocation(Location location) {
        activity.runOnUiThread(new CurrentLocationRunnable(this, location));
    }
}
