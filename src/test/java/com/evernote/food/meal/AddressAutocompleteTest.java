/*
 * Starts a local places server before each test and stops it after. The places URL is pointed at
 * that server before AppConfig.init. The test then checks that typing "post st" near a given point
 * gives a single suggestion, which resolves to a CustomPlace with street, country and a three-line
 * formatted address.
 */
package com.evernote.food.meal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.config.AppConfig;
import com.evernote.food.dao.CustomPlace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.places.PlaceServers;

@RunWith(RobolectricTestRunner.class)
public class AddressAutocompleteTest {
  private PlaceServers servers;

  @Before
  public void setUp() throws Exception {
    servers = PlaceServers.start();
    // Set before AppConfig.init so the configured places URL is the local server's.
    System.setProperty("places_url", servers.getPlacesUrl());
    AppConfig.init(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    servers.stop();
  }

  @Test
  public void typedAddressIsCompletedAndResolvedToAPlace() throws Exception {
    AddressAutoCompleteAdapter adapter = new AddressAutoCompleteAdapter(RuntimeEnvironment.getApplication());
    adapter.setLatitude(37.7880);
    adapter.setLongitude(-122.4075);
    adapter.setQuery("post st", null);
    // Suggestions arrive asynchronously: up to 100 passes of 50 ms (5 s) wait, idling the main
    // looper each time, and the loop stops as soon as suggestions is set.
    for (int i = 0; i < 100 && adapter.suggestions == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, adapter.getCount());
    assertEquals("333 Post St, San Francisco, CA, United States", adapter.getItem(0));

    // Index 0 is the one suggestion listed above; its details are fetched from the same server.
    CustomPlace place = adapter.fetchPlaceDetails(0);
    assertEquals("333 Post St", place.getStreet());
    assertEquals("United States", place.getCountry());
    // The formatted address has three lines: street; city and state; country and postal code.
    assertEquals("333 Post St\nSan Francisco, CA\nUnited States, 94108", place.getFormattedAddress());
  }
}
