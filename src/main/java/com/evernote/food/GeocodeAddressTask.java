/*
 * Resolves a GeoPoint to its first address on the AsyncTask's background thread. On the UI thread
 * it then hands both the point and the address to the callback. Coordinates are stored as integer
 * microdegrees in the GeoPoint and converted back to degrees for the Geocoder. The callback is not
 * called when the lookup fails or finds nothing.
 */
package com.evernote.food;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;

/**
 * Asynch Task that resolves a meals latitude and longitude to an address and sets it
 * 
 */
final class GeocodeAddressTask extends AsyncTask {
    private Geocoder geocoder;
    private GeoPoint geocode;
    private AddressCallback callback;

    protected final void onPreExecute() {
    }

    protected final Object doInBackground(Object[] params) {
        return geocodeAddress();
    }

    /**
     * Converts microdegrees to degrees, e.g. 37422006 becomes 37.422006.
     */
    private static double toDegrees(int i) {
        return (double) i / 1E6;
    }

    /**
     * The int cast truncates toward zero, e.g. a latitude of 37.4220065 is stored as 37422006.
     */
    private static GeoPoint toGeoPoint(double latitude, double longitude) {
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    public GeocodeAddressTask(Geocoder geocoder, double latitude, double longitude, AddressCallback callback) {
        this(geocoder, toGeoPoint(latitude, longitude), callback);
    }

    public GeocodeAddressTask(Geocoder coder, GeoPoint geocode, AddressCallback callback) {
        this.geocoder = coder;
        this.geocode = geocode;
        this.callback = callback;
    }

    private Address geocodeAddress() {
        try {
            // Asks for at most one result; a null or empty list falls through to a null return.
            List<Address> result = geocoder.getFromLocation(toDegrees(geocode.getLatitudeE6()), toDegrees(geocode.getLongitudeE6()), 1);
            if (result != null && result.size() > 0) {
                return result.get(0);
            }
        } catch (IOException e) {
            // An IOException is only logged, and the task's result becomes null.
            Log.e("SetAddressAsynchTask", "Error geocoding ", e);
        }
        return null;
    }

    protected final void onPostExecute(Object result) {
        Address address = (Address) result;
        notifyResult(address);
    }

    private void notifyResult(Address address) {
        // A null address skips the callback, so callers get nothing back on failure.
        if (address != null) {
            callback.onAddressResolved(geocode, address);
        }
    }
}
