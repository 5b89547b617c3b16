package com.evernote.food;

import android.location.Address;

import com.google.android.maps.GeoPoint;

/**
 * interface defining a callback set for an address.
 * 
 * 
 */
public interface AddressCallback {

    /**
     * GeocodeAddressTask calls this with the point it looked up and a non-null address.
     */
    void onAddressResolved(GeoPoint geoPoint, Address address);

}
