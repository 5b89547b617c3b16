package com.evernote.food;

import android.location.Location;

/**
 * Receives the result of a location lookup.
 */
public abstract class LocationCallback {

    /**
     * Called with null when no provider could supply a location.
     */
    public abstract void onLocation(Location location);
}
