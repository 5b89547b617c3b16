/*
 * Handles a location result without switching threads itself. Offline and null results change the
 * screen only while it is still Working; a real location is always reverse geocoded, and then, if
 * the screen is still Working, a runnable posted to the UI thread builds the place from the
 * address.
 */
package com.evernote.food;

import android.location.Location;
import android.util.Log;

import com.evernote.client.net.NetworkUtils;

final class LocationResultCallback extends LocationCallback {

    final PlacesActivity activity;

    LocationResultCallback(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocation(Location location) {

        if (NetworkUtils.isOffline(activity)) {

            // Can't get current position without network.
            if (activity.state == PlacesState.Working) {
                activity.setState(PlacesState.NoNetwork);
            }

        } else if (location == null) {

            // Unable to get location.
            if (activity.state == PlacesState.Working) {
                activity.onNoLocationProvider();
            }

        } else {

            Log.d("PlacesActivity", "Got current location: " + location);

            // Get place from current location.
            activity.reverseGeocode(location);

            // Checked after reverseGeocode returns, so a state change made by that call decides
            // whether places are shown.
            if (activity.state == PlacesState.Working) {
                activity.runOnUiThread(new ShowPlacesRunnable(this));
            }
        }
    }
}
