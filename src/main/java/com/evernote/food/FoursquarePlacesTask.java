/*
 * Requests nearby places on a background thread, then rebuilds the places list of a PlacesActivity
 * on the UI thread. doInBackground fetches JSON from the URL in params[0] and has the activity's
 * placeDao fill ids and placesById with saved places near the given coordinates. onPostExecute
 * lists those saved places first, then the returned venues that have an address, then an optional
 * entry for typed text, and sets the activity state.
 */
package com.evernote.food;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evernote.client.net.NetworkUtils;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.meal.PlaceResult;

final class FoursquarePlacesTask extends AsyncTask {
  /**
   * Filled on the background thread by filterNearbyRestaurants and read afterwards in showResults.
   * ids fixes the order of the saved places, and placesById supplies each one.
   */
  List<String> ids = new ArrayList<String>();
  Map<String,CustomPlace> placesById = new HashMap<String, CustomPlace>();
  
  final PlacesActivity activity;
  private double latitude;
  private double longitude;

  public FoursquarePlacesTask(PlacesActivity activity, double latitude, double longitude) {
    this.activity = activity;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  private JSONObject fetchPlaces(String... urls) {
    JSONObject response = null;
    try {
      // Only the first URL is used. If the request throws, filtering is skipped and null is
      // returned, which showResults reports as a failure.
      response = FourSquareClient.getResponseJson(urls[0]);
      activity.placeDao.filterNearbyRestaurants(this.ids, this.placesById, this.latitude, this.longitude);
    } catch (IOException e) {
      Log.e("PlacesActivity", "Error making foursquare places request", e);
    } catch (JSONException e) {
      Log.e("PlacesActivity", "Error making foursquare places request", e);
    }
    return response;
  }

  private void showResults(JSONObject response) {
    super.onPostExecute(response);
    // A cancelled task or a destroyed activity gets no UI update at all. The offline check comes
    // first, so a failure while offline shows NoNetwork rather than the toast.
    if ((!isCancelled()) && (!activity.destroyed))
      if (NetworkUtils.isOffline(this.activity))
      	activity.setState(PlacesState.NoNetwork);
      else if (response == null) {
        // no json came back
        Toast.makeText(this.activity, R.string.cannot_get_the_list_of_places, Toast.LENGTH_LONG).show();
        activity.setState(PlacesState.ShowingLocations);
      } else
    	  try {

    		JSONArray venues = response.optJSONArray("venues");
            if (venues == null) {
            	// json came back, but didn't have the venues array
              Log.e("PlacesActivity", "No venues in foursquare http response");
              Toast.makeText(this.activity, R.string.cannot_get_the_list_of_places, Toast.LENGTH_LONG).show();
              activity.setState(PlacesState.ShowingLocations);
            } else {
            	// successfully got list of places
              this.activity.places.clear();
              // The footer stays hidden unless at least one venue with an address is added below.
              this.activity.showFooter = false;
              
              for (String placeId : ids) {
				CustomPlace place = placesById.get(placeId);
				activity.places.add(new PlaceResult(place));
			}
              
              // For example, three venues where the second has no location address add two rows
              // after the saved places.
              for (int i = 0; i < venues.length(); ++i) {
                  // only venues with an address are listed
            	JSONObject venue = venues.getJSONObject(i);
                JSONObject location = venue.optJSONObject("location");
                if ((location == null) || (!location.has("address")))
                  continue;
                activity.places.add(new PlaceResult(venue));
                this.activity.showFooter = true;
              }
              // The extra row is added only when the name field has text and newPlace is set; the
              // adapter gets the same text as its query.
              if ((activity.placeNameEdit.getText().length() > 0) && (this.activity.newPlace)) {
            	  // if they entered text in the name edit, add an entry for it
                this.activity.places.add(new PlaceResult());
                this.activity.searchResultsAdapter.setQuery(this.activity.placeNameEdit.getText().toString());
              }
              activity.setState(PlacesState.ShowingPlaces);
              this.activity.searchResultsAdapter.notifyDataSetChanged();
            }
          } catch (JSONException e) {
            // A parse error at any venue lands here and returns the activity to ShowingLocations.
            Log.e("PlacesActivity", "Error parsing foursquare places json", e);
            Toast.makeText(this.activity, R.string.cannot_get_the_list_of_places, Toast.LENGTH_LONG).show();
            this.activity.setState(PlacesState.ShowingLocations);
          }
  }

  protected final Object doInBackground(Object[] params) {
    return fetchPlaces((String) params[0]);
  }

  protected final void onPostExecute(Object result) {
    showResults((JSONObject) result);
  }
}
