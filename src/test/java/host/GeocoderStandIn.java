package host;

import android.location.Address;
import android.location.Geocoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for the start (host.Start): a fix reverse-geocodes to one address at its own
 * coordinates (Robolectric's answers none, so the places picker never searched).
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    Address address = new Address(Locale.getDefault());
    address.setLatitude(latitude);
    address.setLongitude(longitude);
    return Collections.singletonList(address);
  }
}
