/*
 * Turns a tapped address suggestion into a place. Before running, it hides the keyboard, shows the
 * determining-location prompt and sets Working; in the background it fetches place details for the
 * list position; back on the UI thread it stores the place, fills the location field and starts a
 * search, unless the activity was destroyed.
 */
package com.evernote.food;

import android.os.AsyncTask;

import com.evernote.food.dao.CustomPlace;

final class LocationLookupTask extends AsyncTask {

    final PlacesActivity activity;

    LocationLookupTask(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The first parameter must be an Integer list position, or the cast fails.
        return lookupPlace((Integer) params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        showPlace((CustomPlace) result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.hideKeyboard();
        activity.progressPromptView.setText("Determining location");
        activity.setState(PlacesState.Working);
    }

    private CustomPlace lookupPlace(Integer... position) {
        return activity.addressAdapter.fetchPlaceDetails(position[0]);
    }

    private void showPlace(CustomPlace place) {
        super.onPostExecute(place);
        if (!activity.destroyed) {
            activity.place = place;
            activity.setState(PlacesState.Unknown);
            activity.locationEdit.setText(AddressUtil.formatPlace(place));
            activity.performSearch();
        }
    }
}
