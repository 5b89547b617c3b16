/*
 * Fires when a location fix takes too long. It stops both provider listeners of its
 * LocationFinder, reads the last known fix of each provider that is set, and reports the newer
 * fix, the only fix, or null to the finder's callback.
 */
package com.evernote.food;

import android.location.Location;
import android.util.Log;

import java.util.TimerTask;

/**
 * Timer event for handling timeout in getting location.
 */
final class LocationTimeoutTask extends TimerTask {

    private final LocationFinder owner;

    LocationTimeoutTask(LocationFinder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // Removing the listeners first stops further live updates from reaching the callback
            // after this fallback result.
            owner.locationManager.removeUpdates(owner.gpsListener);
            owner.locationManager.removeUpdates(owner.networkListener);
            Location gpsLoc = null, netLoc = null;
            if (owner.gpsProvider != null) {
                gpsLoc = owner.locationManager.getLastKnownLocation(owner.gpsProvider);
            }
            if (owner.networkProvider != null) {
                netLoc = owner.locationManager.getLastKnownLocation(owner.networkProvider);
            }

            if (gpsLoc != null && netLoc != null) {
                // The newer fix by time wins, and equal times pick network: GPS at 1000 and
                // network at 1000 reports the network fix.
                if (gpsLoc.getTime() > netLoc.getTime()) {
                    owner.callback.onLocation(gpsLoc);
                } else {
                    owner.callback.onLocation(netLoc);
                }
            } else if (gpsLoc != null) {
                owner.callback.onLocation(gpsLoc);
            } else if (netLoc != null) {
                owner.callback.onLocation(netLoc);
            } else {
                owner.callback.onLocation(null);
            }
        } catch (Exception ex) {
            // Any exception is only logged, so one thrown before a callback call leaves the
            // callback without any result.
            Log.e("MyLocation", "Error in timer task", ex);
        }
    }
}
