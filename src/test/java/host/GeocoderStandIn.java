/*
 * Replaces Robolectric's Geocoder reverse lookup. It always returns exactly one Address placed at
 * the requested coordinates, whatever maxResults is. When PlaceServers knows a place within 200 m,
 * that place's street, city, state, country and postal code are filled in; otherwise the address
 * carries only the coordinates.
 */
package host;

import android.location.Address;
import android.location.Geocoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.places.PlaceServers;

/**
 * The device's geocoder for the start (host.Start): a fix reverse-geocodes to one address at its own
 * coordinates (Robolectric's answers none, so the places picker never searched), with the street address of
 * the nearest place the place stand-in (standin.places) knows within 200 m.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    Address address = new Address(Locale.getDefault());
    address.setLatitude(latitude);
    address.setLongitude(longitude);
    // Null when no known place lies within the 200 m radius, in which case the address keeps only
    // its latitude and longitude.
    PlaceServers.Venue place = PlaceServers.nearest(latitude, longitude, 200);
    if (place != null) {
      // The street goes into both the first address line and the thoroughfare, so code reading
      // either one finds it.
      address.setAddressLine(0, place.street);
      address.setThoroughfare(place.street);
      address.setLocality(place.city);
      address.setAdminArea(place.state);
      address.setCountryName(place.country);
      address.setCountryCode(place.cc);
      address.setPostalCode(place.zip);
    }
    return Collections.singletonList(address);
  }
}
