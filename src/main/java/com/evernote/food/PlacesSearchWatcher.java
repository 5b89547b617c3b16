/*
 * After each edit of the location field, re-queries the address suggestions when the new length is
 * in the activity's placeCategoryIds set, then shows the location list.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the address suggestions as the location text changes.
 */
final class PlacesSearchWatcher implements TextWatcher {

    private final PlacesActivity activity;

    PlacesSearchWatcher(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable text) {

        // The parameter is replaced by the location field's own text, so the query always uses
        // that field.
        text = activity.locationEdit.getText();

        // The length is boxed to an Integer for the lookup; typing a third character queries only
        // if 3 is in the set.
        if (PlacesActivity.placeCategoryIds.contains(text.length())) {
            activity.cancelSearch();
            activity.cancelSearch();
            activity.addressAdapter.setQuery(text, null);
        }

        // Runs whether or not the query ran.
        activity.setState(PlacesState.ShowingLocations);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
