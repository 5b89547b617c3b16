/*
 * Routes a list tap by the identity of the adapter behind the list, so one list view serves four
 * adapters: location options, address suggestions, add place and search results. A tap on any
 * other adapter does nothing.
 */
package com.evernote.food;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * Handles a tap on the list, depending on which adapter it currently shows.
 */
final class PlacesItemClickListener implements AdapterView.OnItemClickListener {

    private final PlacesActivity activity;

    PlacesItemClickListener(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        ListAdapter adapter = activity.placesListView.getAdapter();
        // With header or footer views the list wraps its adapter, so the wrapped adapter is taken
        // before the identity checks; otherwise none of them would match.
        if (adapter instanceof HeaderViewListAdapter) {
            ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            if (wrappedAdapter != null) {
                adapter = wrappedAdapter;
            }
        }
        if (adapter == activity.locationOptionsAdapter) {
            // The last option row means current location and every earlier row means image
            // location: with three rows, position 2 finds the current location, while positions 0
            // and 1 use the image location.
            if (position == activity.locationOptionsAdapter.getCount() - 1) {
                activity.locationSource = LocationSource.CurrentLocation;
                activity.findCurrentLocation();
            } else {
                activity.locationSource = LocationSource.ImageLocation;
                activity.useImageLocation();
            }
            // Runs after either choice so the field and hint reflect the newly chosen source.
            activity.updateLocationUi();

        } else if (adapter == activity.addressAdapter) {
            activity.loadAddress(position);

        } else if (adapter == activity.addPlaceAdapter) {
            activity.runPlacesTask();

        } else if (adapter == activity.searchResultsAdapter) {
            activity.selectPlace(position);
        }
    }
}
