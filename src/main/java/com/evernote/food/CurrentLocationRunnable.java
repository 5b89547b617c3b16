/*
 * Runs on the UI thread with one location result and picks exactly one outcome: nothing if the
 * screen is gone or no longer working, a no-network state when offline, the no-provider handling
 * when the location is null, and otherwise a reverse geocode of the location.
 */
package com.evernote.food;

import android.location.Location;

import com.evernote.client.net.NetworkUtils;

final class CurrentLocationRunnable implements Runnable {

    private final CurrentLocationCallback listener;
    private final Location location;

    CurrentLocationRunnable(CurrentLocationCallback listener, Location location) {
        this.listener = listener;
        this.location = location;
    }

    @Override
    public final void run() {

        // The state check drops results that arrive after the screen has left Working, so a late
        // fix cannot overwrite what the user sees now.
        if (listener.activity.destroyed || listener.activity.state != PlacesState.Working) {

            // No-op.

        } else if (NetworkUtils.isOffline(listener.activity)) {

            // This screen won't work when offline.
            listener.activity.setState(PlacesState.NoNetwork);

        } else if (location == null) {

            // Problem with location provider.
            listener.activity.onNoLocationProvider();

        } else {

            // Determine the human readable address for current location.
            listener.activity.reverseGeocode(location);
        }
    }
}
