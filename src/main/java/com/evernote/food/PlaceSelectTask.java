/*
 * Loads full details for a tapped suggestion on a background thread. Then, on the UI thread, it
 * moves the map marker when details exist, stores the result as the activity's mealLocation even
 * when it is null, and refreshes the location text.
 */
package com.evernote.food;

import android.os.AsyncTask;
import android.util.Log;

import com.evernote.food.dao.CustomPlace;

final class PlaceSelectTask extends AsyncTask {
  final MealLocationClickListener listener;

  PlaceSelectTask(MealLocationClickListener mealLocationClickListener) {
    this.listener = mealLocationClickListener;
  }

  protected final Object doInBackground(Object[] params) {
    return loadPlace((Integer) params[0]);
  }

  protected final void onPostExecute(Object customPlace) {
    onPlaceLoaded((CustomPlace) customPlace);
  }

  private CustomPlace loadPlace(Integer... positions) {
    // Only the first position passed to execute is used.
    return listener.activity.suggestionAdapter.fetchPlaceDetails(positions[0].intValue());
  }

  private void onPlaceLoaded(CustomPlace place) {
    super.onPostExecute(place);
    if (place != null) {
      listener.activity.moveMarkerTo(place.getLatitude(), place.getLongitude());
    }
    Log.d("EvernoteFood", "SelectMealLocation item clicked");
    listener.activity.mealLocation = place;
    listener.activity.updateLocationText();
  }
}
