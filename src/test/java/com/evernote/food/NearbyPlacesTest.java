/*
 * Checks that a named Foursquare venue search around a fixed point returns, from the PlaceServers
 * reached through the foursquare_url property, just the one matching venue.
 */
package com.evernote.food;

import static org.junit.Assert.assertEquals;

import com.evernote.config.AppConfig;
import com.evernote.food.dao.CustomPlace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.places.PlaceServers;

@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {
  private PlaceServers servers;

  @Before
  public void setUp() throws Exception {
    servers = PlaceServers.start();
    System.setProperty("foursquare_url", servers.getFoursquareUrl());
    AppConfig.init(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    servers.stop();
  }

  /**
   * Collects each venue's name field in response order, so the assertion checks the order as well.
   */
  private static List<String> names(JSONArray venues) throws Exception {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < venues.length(); i++) {
      names.add(venues.getJSONObject(i).getString("name"));
    }
    return names;
  }

  @Test
  public void namedSearchLooksTenKilometresForTheQuery() throws Exception {
    CustomPlace here = new CustomPlace();
    here.setLatitude(37.7880);
    here.setLongitude(-122.4075);
    JSONArray venues = FourSquareClient.getResponseJson(FourSquareClient.buildVenueSearchUrl(here, "taqueria", false))
        .getJSONArray("venues");
    // The query "taqueria" must match exactly one venue.
    assertEquals(java.util.Arrays.asList("Mission Taqueria"), names(venues));
  }
}
