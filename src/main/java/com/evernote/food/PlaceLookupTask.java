package com.evernote.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evernote.food.dao.CustomPlace;

/**
 * Builds a place from the entered place name and location, either from the selected place,
 * the address suggestions or a new place, and returns it to the calling activity.
 */
final class PlaceLookupTask extends AsyncTask {

    private final PlacesActivity activity;
    private String nameText;
    private String locationText;
    private CustomPlace pendingPlace;

    PlaceLookupTask(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return findPlace();
    }

    @Override
    protected final void onPostExecute(Object result) {
        handlePlaceResult((CustomPlace) result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The views are read here on the UI thread, and the background step uses only these
        // trimmed copies. A missing view counts as empty text.
        nameText = activity.placeNameEdit == null ?
                "" : activity.placeNameEdit.getText().toString().trim();
        locationText = activity.locationEdit == null ?
                "" : activity.locationEdit.getText().toString().trim();
    }

    /**
     * Searches for place matching name and address supplied.
     *
     * @return The found place, or null if the name is empty.
     */
    private CustomPlace findPlace() {

        // Stays null when the name is empty, and in that case nothing is returned to the caller.
        CustomPlace place = null;

        // If the name is empty, no-op.
        if (nameText.length() != 0) {

            // First check the selected place.
            if (locationText.length() > 0 &&
                    AddressUtil.formatPlace(activity.place).equals(locationText)) {

                // The selected place is used only when the location text equals its formatted form
                // exactly.
                place = activity.place;
            }

            // Next check the selected address.
            if (place == null) {
                if (locationText.length() != 0) {
                    // Only the first suggestion is considered.
                    if (activity.addressAdapter != null && activity.addressAdapter.getCount() != 0) {
                        String address = (String) activity.addressAdapter.getItem(0);
                        place = activity.addressAdapter.fetchPlaceDetails(0);

                        // Verify that the first element of the place list
                        // corresponds to the entered location.
                        if (address == null || !address.equals(locationText)) {
                            // A first suggestion that differs from the text is named now and kept
                            // as pendingPlace, so the user can choose it later. A new place is
                            // then built from the text.
                            if (address != null) {
                                savePlace(place);
                                pendingPlace = place;
                            }
                            place = null;
                        }
                    }
                }
            }

            if (place == null) {

                // Falls back to a new place, built from the activity's address when there is one.
                if (activity.address == null) {
                    place = new CustomPlace();
                } else {
                    place = CustomPlace.fromAddress(activity.address);
                }

                if (locationText.length() > 0) {
                    // The typed location is recorded only when it is not empty.
                    place.setMealLocationAsEnteredByHumanBeing(locationText);
                }
            }

            // Apply the entered name to this place.
            savePlace(place);
        }

        return place;
    }

    /**
     * Sets both name fields to the entered name and clears the Google id and reference. A null
     * place is ignored.
     */
    private void savePlace(CustomPlace place) {
        if (place != null) {
            place.setPlaceName(nameText);
            place.setName(nameText);
            place.clearGoogleId();
            place.clearGoogleReference();
        }
    }

    /**
     * Return the found place to the calling activity (as an activity result).
     * If a second place is pending, let the user pick which one to use.
     */
    private void handlePlaceResult(CustomPlace foundPlace) {

        super.onPostExecute(foundPlace);

        // Nothing is returned when the name was empty or the activity is gone, so the screen stays
        // open.
        if (foundPlace != null && !activity.destroyed) {

            // If we found both a place to use and a pending place,
            // make the user pick which one to use.
            if (pendingPlace != null) {
                confirmReplace(foundPlace, pendingPlace);

            } else {

                // Save place to intent and return to calling activity.
                returnPlace(foundPlace);
            }
        }
    }

    /**
     * Ask the user whether to use the existing place instead of the found one.
     */
    private void confirmReplace(CustomPlace foundPlace, CustomPlace existingPlace) {

        // Yes returns the pending place, and No returns the place built from the text.
        ReplacePlaceClickListener keepMyPlaceClickListener =
                new ReplacePlaceClickListener(this, existingPlace, foundPlace);

        String title = String.format(activity.getString(R.string.location_not_found),
                foundPlace.getMealLocationAsEnteredByHumanBeing());
        String message = String.format(activity.getString(R.string.replace_location),
                AddressUtil.formatPlace(existingPlace));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(R.string.Yes, keepMyPlaceClickListener).setNegativeButton(R.string.No,
                keepMyPlaceClickListener);
        builder.show();
    }

    /**
     * Uses the same result key as MyPlacesItemClickListener, then finishes the activity.
     */
    final void returnPlace(CustomPlace place) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.evernote.food.place", place);
        data.putExtras(bundle);

        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
