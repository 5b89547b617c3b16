/*
 * Copies location fields between the app's Place and android.location.Address in both directions,
 * falling back to a second Address field where the first is null.
 */
package com.evernote.food;

import android.location.Address;

import com.evernote.food.dao.Place;

import java.util.Locale;

/** Converts between a Place and an android Address (the same fields as AddressUtil for CustomPlace). */
public final class PlaceAddressConverter {

    public static Place toPlace(Address address) {
        Place place = new Place();
        // A null address, or one missing either coordinate, yields an empty Place, never null.
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            place.setLatitude(address.getLatitude());
            place.setLongitude(address.getLongitude());
            place.setZipCode(address.getPostalCode());
            // The first address line wins over the thoroughfare, and below, the admin area wins
            // over the sub-admin area.
            place.setStreet(address.getAddressLine(0) != null ? address.getAddressLine(0) : address.getThoroughfare());
            place.setCity(address.getLocality());
            place.setState(address.getAdminArea() != null ? address.getAdminArea() : address.getSubAdminArea());
            place.setCountry(address.getCountryName());
            place.setIsoCountryCode(address.getCountryCode());
        }
        return place;
    }

    public static Address toAddress(Place place) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(place.getCity());
        address.setCountryName(place.getCountry());
        address.setCountryCode(place.getIsoCountryCode());
        // Coordinates are copied only when set, so a Place without them gives an Address whose
        // hasLatitude is false; fed back through toPlace, that Address becomes an empty Place,
        // city and country included.
        if (place.hasLatitude()) address.setLatitude(place.getLatitude());
        if (place.hasLongitude()) address.setLongitude(place.getLongitude());
        address.setAdminArea(place.getState());
        if (place.getStreet() != null) address.setAddressLine(0, place.getStreet());
        address.setPostalCode(place.getZipCode());
        return address;
    }
}
