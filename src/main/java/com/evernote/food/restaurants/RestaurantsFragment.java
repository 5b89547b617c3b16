/*
 * Restaurants list screen. refresh runs a background venue search near the device's last known
 * location, filtered by the search text if there is one, and passes the results back to the UI
 * thread. showPlaces then fills the place store and the list adapter in the same order, and the
 * item click relies on that order to map a row to its place. Searching, or closing the search,
 * sets the query and refreshes again.
 */
package com.evernote.food.restaurants;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.food.FourSquareClient;
import com.evernote.food.R;
import com.evernote.food.Refreshable;
import com.evernote.food.adapters.PlaceSuggestion;
import com.evernote.food.dao.CustomPlace;
import com.evernote.ui.MainFragment;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The restaurants section: food venues near the last known location (or matching a search); a tap shows one's details. */
public class RestaurantsFragment extends MainFragment implements Refreshable
{
    /**
     * Holds the places behind the list rows, one place per row index.
     */
    final SectionPlaceInfo places = new SectionPlaceInfo();
    ArrayAdapter<String> adapter;
    /**
     * The current search text. Null lists all nearby venues.
     */
    private String query;

    @Override
    public int getFragmentType()
    {
        return 11;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(R.string.no_restaurants);
        // The empty view shows whenever the adapter has no rows.
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The row position indexes the place store directly. This works only because
                // showPlaces adds places and names in the same order.
                PlaceSuggestion place = (PlaceSuggestion) places.getSuggestions().get(position);
                launchIntent(new Intent(activity, RestaurantDetailsActivity.class).putExtra("ExtraPlace", place));
            }
        });
        // Every new view starts a search, so recreating the view fetches the venues again.
        refresh();
        return view;
    }

    public void refresh()
    {
        // The context and query are read on the calling thread, so the worker uses this refresh's
        // values even if search changes the query in the meantime.
        final Context context = activity.getApplicationContext();
        final String q = query;
        new Thread(new Runnable() {
            public void run()
            {
                final List<PlaceSuggestion> found = findVenues(context, q);
                // A null result means the search failed, and the shown list stays as it was; an
                // empty list clears it. Nothing is posted when activity is null.
                if (found != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            showPlaces(found);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns an empty list when no location is known, the venues on success, and null on any
     * exception.
     */
    static List<PlaceSuggestion> findVenues(Context context, String query)
    {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network fix is tried first, and GPS only when the network has none.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) return new ArrayList<PlaceSuggestion>();
            CustomPlace here = new CustomPlace();
            here.setLatitude(location.getLatitude());
            here.setLongitude(location.getLongitude());
            // Searches around the location with the query, which may be null. Each entry of the
            // response's venues array becomes one PlaceSuggestion, in order.
            JSONArray venues = FourSquareClient.getResponseJson(FourSquareClient.buildVenueSearchUrl(here, query, true)).getJSONArray("venues");
            List<PlaceSuggestion> found = new ArrayList<PlaceSuggestion>();
            for (int i = 0; i < venues.length(); i++) {
                found.add(new PlaceSuggestion(venues.getJSONObject(i)));
            }
            return found;
        } catch (Exception e) {
            Log.e("RestaurantsFragment", "venue search failed", e);
            return null;
        }
    }

    final void showPlaces(List<PlaceSuggestion> found)
    {
        // The old places are cleared before the new ones are added, and selectPrimary runs on the
        // new set.
        places.clearSuggestions();
        places.suggestions.addAll(found);
        places.selectPrimary();
        // Before onCreateView the adapter is null, so only the place store is updated.
        if (adapter != null) {
            adapter.clear();
            for (PlaceSuggestion p : found) adapter.add(p.getName());
        }
    }

    @Override
    public boolean supportsSearch()
    {
        return true;
    }

    @Override
    public String getSearchHint()
    {
        return getString(R.string.search_restaurants);
    }

    @Override
    public void search(String text)
    {
        query = text;
        refresh();
    }

    @Override
    public void onSearchClosed()
    {
        query = null;
        refresh();
    }
}
