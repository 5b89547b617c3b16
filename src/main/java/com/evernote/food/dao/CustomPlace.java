/*
 * Holds one place's address parts, coordinates, Google identifiers and cuisine, and converts it to
 * and from Android Location and Address objects. Each optional value has has, get, set and clear
 * methods. Strings count as present when they are non-null. Latitude, longitude and accuracy use
 * NaN to mean absent, so clearing one sets NaN, and setting NaN also makes its has method return
 * false. Only setPlaceName changes its input: it passes it through sanitizePlaceName, so a stored
 * place name is always trimmed and either matches NAME_PATTERN or is the fixed fallback name.
 */
package com.evernote.food.dao;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.food.AddressUtil;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Model class for a place, with its address, coordinates and cuisine.
 */
public final class CustomPlace implements Serializable {

    /**
     * Matches 1 to 4096 characters that are neither control characters nor line or paragraph separators.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Stays -1 until setId is called; the repository calls it only with a positive row id.
     */
    private long id;
    private String city;
    private String country;
    private String isoCountryCode;
    private String formattedAddress;
    private String googleId;
    private String googleReference;
    private double latitude;
    private double longitude;
    private float accuracy;
    private String mealLocationAsEnteredByHumanBeing;
    private String name;
    private String placeName;
    private String state;
    private String street;
    private String timeZoneName;
    private String url;
    private String vicinity;
    private String zipCode;
    private String placeWebSite;
    private String cuisineId;
    private String cuisineName;

    /**
     * The NaN sentinels make hasLatitude, hasLongitude and hasAccuracy false for a new instance.
     */
    public CustomPlace() {
        id = -1;
        latitude = Double.NaN;
        longitude = Double.NaN;
        accuracy = Float.NaN;
    }

    /**
     * Delegates entirely to AddressUtil, which holds the mapping between Address fields and this
     * class.
     */
    public static CustomPlace fromAddress(Address addr) {
        return AddressUtil.fromAddress(addr);
    }
    /**
     * Creates a location with the given latitude and longitude, or null if they aren't available.
     */
    public final Location toLocation() {
        Location location = null;
        if (hasLatitude() && hasLongitude()) {
            // The provider name is the empty string, and only latitude and longitude are copied,
            // so accuracy is not carried over even when hasAccuracy is true.
            location = new Location("");
            location.setLatitude(getLatitude());
            location.setLongitude(getLongitude());
        }
        return location;
    }

    /**
     * A custom place is valid only if it is missing Google data and it has a name.
     */
    public final boolean isValid() {
        // hasPlaceName is checked before getPlaceName().trim(), so a null name returns false
        // instead of throwing. setPlaceName turns a blank name into the fallback name, so a place
        // given only whitespace as its name still passes this check.
        return !hasGoogleId() && !hasGoogleReference() && hasPlaceName() && getPlaceName().trim().length() > 0;
    }

    public final Address toAddress() {
        return AddressUtil.toAddress(this);
    }

    public final boolean hasCity() {
        return city != null;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCity() {
        return city;
    }

    public final void clearCity() {
        city = null;
    }

    public final boolean hasCountry() {
        return country != null;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getCountry() {
        return country;
    }

    public final void clearCountry() {
        country = null;
    }

    public final boolean hasFormattedAddress() {
        return formattedAddress != null;
    }

    public final void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public final String getFormattedAddress() {
        return formattedAddress;
    }

    public final void clearFormattedAddress() {
        formattedAddress = null;
    }

    public final boolean hasGoogleId() {
        return googleId != null;
    }

    public final void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public final String getGoogleId() {
        return googleId;
    }

    public final void clearGoogleId() {
        googleId = null;
    }

    public final boolean hasGoogleReference() {
        return googleReference != null;
    }

    public final void setGoogleReference(String reference) {
        this.googleReference = reference;
    }

    public final String getGoogleReference() {
        return googleReference;
    }

    public final void clearGoogleReference() {
        googleReference = null;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final boolean hasLatitude() {
        return !Double.isNaN(latitude);
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void clearLatitude() {
        latitude = Double.NaN;
    }

    public final boolean hasLongitude() {
        return !Double.isNaN(longitude);
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void clearLongitude() {
        longitude = Double.NaN;
    }

    public final boolean hasMealLocationAsEnteredByHumanBeing() {
        return mealLocationAsEnteredByHumanBeing != null;
    }

    public final void setMealLocationAsEnteredByHumanBeing(String mealLocationAsEnteredByHumanBeing) {
        this.mealLocationAsEnteredByHumanBeing = mealLocationAsEnteredByHumanBeing;
    }

    public final String getMealLocationAsEnteredByHumanBeing() {
        return mealLocationAsEnteredByHumanBeing;
    }

    public final void clearMealLocationAsEnteredByHumanBeing() {
        mealLocationAsEnteredByHumanBeing = null;
    }

    public final boolean hasName() {
        return name != null;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void clearName() {
        name = null;
    }

    public final boolean hasPlaceName() {
        return placeName != null;
    }

    public final void setPlaceName(String placeName) {
        // Every assignment goes through sanitizePlaceName, including when the repository loads a
        // row, so a stored name is sanitized again on each read; null is stored as null.
        this.placeName = sanitizePlaceName(placeName);
    }

    public final String getPlaceName() {
        return placeName;
    }

    public final void clearPlaceName() {
        placeName = null;
    }

    public final boolean hasState() {
        return state != null;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getState() {
        return state;
    }

    public final void clearState() {
        state = null;
    }

    public final boolean hasStreet() {
        return street != null;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final String getStreet() {
        return street;
    }

    public final void clearStreet() {
        street = null;
    }

    public final boolean hasTimeZoneName() {
        return timeZoneName != null;
    }

    public final void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }

    public final String getTimeZoneName() {
        return timeZoneName;
    }

    public final void clearTimeZoneName() {
        timeZoneName = null;
    }

    public final boolean hasUrl() {
        return url != null;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void clearUrl() {
        url = null;
    }

    public final boolean hasVicinity() {
        return vicinity != null;
    }

    public final void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public final String getVicinity() {
        return vicinity;
    }

    public final void clearVicinity() {
        vicinity = null;
    }

    public final boolean hasZipCode() {
        return zipCode != null;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getZipCode() {
        return zipCode;
    }

    public final void clearZipCode() {
        zipCode = null;
    }

    public final boolean hasIsoCountryCode() {
        return isoCountryCode != null;
    }

    public final String getIsoCountryCode() {
        return isoCountryCode;
    }

    public final void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public final void clearIsoCountryCode() {
        isoCountryCode = null;
    }

    public final boolean hasPlaceWebSite() {
        return placeWebSite != null;
    }

    public final String getPlaceWebSite() {
        return placeWebSite;
    }

    public final void setPlaceWebSite(String mPlaceWebSite) {
        this.placeWebSite = mPlaceWebSite;
    }

    public final void clearPlaceWebSite() {
        placeWebSite = null;
    }

    @Override
    public final String toString() {
        // Omits id and accuracy; absent coordinates print as NaN.
        return "Place [mCity="
                + city
                + ", mCountry="
                + country
                + ", mIsoCountryCode="
                + isoCountryCode
                + ", mPlaceWebSite="
                + placeWebSite
                + ", mFormattedAddress="
                + formattedAddress
                + ", mGoogleId="
                + googleId
                + ", mGoogleReference="
                + googleReference
                + ", mLatitude="
                + latitude
                + ", mLongitude="
                + longitude
                + ", mMealLocationAsEnteredByHumanBeing="
                + mealLocationAsEnteredByHumanBeing
                + ", mName="
                + name
                + ", mPlaceName="
                + placeName
                + ", mState="
                + state
                + ", mStreet="
                + street
                + ", mTimeZoneName="
                + timeZoneName
                + ", mUrl="
                + url
                + ", mVicinity="
                + vicinity
                + ", mZipCode="
                + zipCode
                + ", mCuisineId="
                + cuisineId
                + ", mCuisineName="
                + cuisineName
                + "]";
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final boolean hasAccuracy() {
        return !Float.isNaN(accuracy);
    }

    public final float getAccuracy() {
        return accuracy;
    }

    public final void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public final void setCuisineId(String id) {
        cuisineId = id;
    }

    public final boolean hasCuisineId() {
        return cuisineId != null;
    }

    public final String getCuisineId() {
        return cuisineId;
    }

    public final void clearCuisineId() {
        cuisineId = null;
    }

    public final void setCuisineName(String name) {
        cuisineName = name;
    }

    public final boolean hasCuisineName() {
        return cuisineName != null;
    }

    public final String getCuisineName() {
        return cuisineName;
    }

    public final void clearCuisineName() {
        cuisineName = null;
    }

    /**
     * Sanitizes an user entered place name.
     */
    private static String sanitizePlaceName(String placeName) {
        // Returns null for null input, and returns the trimmed input when it already matches
        // NAME_PATTERN. Otherwise control, line separator and paragraph separator characters
        // become spaces, so a line feed between Joe's and Diner gives "Joe's Diner". An empty
        // result or any exception yields the fallback name. A result longer than 4096 characters
        // is cut to its first 4096 and trimmed without being checked again. Any other result that
        // still fails the pattern yields the fallback.
        String ret = placeName;
        final String altName = "Fixed Place Name";
        if (ret != null) {
            ret = ret.trim();
            // The first trim means "  Cafe  " is stored as "Cafe" even though the untrimmed text
            // would also match.
            if (!NAME_PATTERN.matcher(ret).matches()) {
                // this name is definitely invalid
                Log.d("Place", "sanitizePlaceName=^" + ret + "$");
                try {
                    // Each character is replaced by one space, so the length is unchanged. Input
                    // that is empty after trimming stays empty here, and a 5000-character input
                    // stays at 5000 and reaches the truncation branch.
                    ret = ret.replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]", " ");
                    if (TextUtils.isEmpty(ret) || ret.length() <= 0) {
                        Log.w("Place", "Place name was empty, so setting to a dummy name");
                        ret = altName;
                    } else {
                        if (ret.length() > 4096) {
                            Log.w("Place", "Place name still to long, will truncate");
                            // A 5000-character name keeps its first 4096 characters; the trim
                            // below may shorten it further.
                            ret = ret.substring(0, 4096);
                        } else if (!NAME_PATTERN.matcher(ret).matches()) {
                            Log.w("Place", "Place name was still invalid, so setting to a dummy name");
                            // Returns at once, skipping the final trim and the log line.
                            return altName;
                        }
                        Log.d("Place", "Fixed place name is=^" + ret + "$");
                        // Trims again because replaced characters at either end are now spaces.
                        // For example, a leading U+0085, a Cc character that the first trim keeps,
                        // becomes a leading space and is removed here.
                        ret = ret.trim();
                    }
                } catch (Exception e) {
                    // Catching Exception means any failure during replacement or matching still
                    // leaves a non-null name.
                    Log.e("Place", "Error while trying to sanitize place name", e);
                    ret = altName;
                }
            }
        }
        return ret;
    }


    // Names the screens use.
    public final boolean hasPlace() { return hasPlaceName(); }
    /**
     * getPlace returns the sanitized placeName, not name. getAddress returns formattedAddress as
     * stored and does not build one from street, city and the other parts.
     */
    public final String getPlace() { return getPlaceName(); }
    public final boolean hasAddress() { return hasFormattedAddress(); }
    public final String getAddress() { return getFormattedAddress(); }
}
