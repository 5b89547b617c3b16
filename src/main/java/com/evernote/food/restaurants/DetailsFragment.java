/*
 * Fragment that fills the restaurant_details layout from the PlaceSuggestion in its launch intent
 * and sets the activity title to the place name. onCreateView reads the place, because the intent
 * is set before the view exists. onActivityCreated then uses the place once the activity can take
 * a title. Fields without text are hidden, and so is the map when it cannot be placed.
 */
package com.evernote.food.restaurants;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.food.R;
import com.evernote.food.adapters.PlaceSuggestion;
import com.evernote.ui.ActionBarHelper;
import com.evernote.ui.widget.StaticMapView;
import com.evernote.util.Cuisine;

/** A restaurant's details: name, cuisine, address, phone, web site and its map, from the launch intent's "ExtraPlace". */
public class DetailsFragment extends ActionBarHelper
{
    PlaceSuggestion place;

    @Override
    public int getFragmentType()
    {
        return 24;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.restaurant_details, container, false);
        // fragmentIntent comes from setLaunchIntent. Without one, place keeps whatever it already
        // held and may stay null.
        if (fragmentIntent != null) {
            place = (PlaceSuggestion) fragmentIntent.getParcelableExtra("ExtraPlace");
        }
        if (place != null) {
            Cuisine cuisine = place.getCuisine();
            setText(view, R.id.restaurant_name, place.getName());
            // The cuisine object's name is used first; the place's own cuisine name is the
            // fallback.
            setText(view, R.id.restaurant_cuisine, cuisine != null ? cuisine.name : place.getCuisineName());
            setText(view, R.id.restaurant_address, place.getFullAddress());
            setText(view, R.id.restaurant_phone, place.getPhone());
            setText(view, R.id.restaurant_url, place.getUrl());
            // Any NullPointerException from setting the place, such as one for a place with no
            // location, hides the map instead of failing the screen.
            try {
                ((StaticMapView) view.findViewById(R.id.restaurant_map)).setPlace(place);
            } catch (NullPointerException noLocation) {
                view.findViewById(R.id.restaurant_map).setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (place != null) {
            getActivity().setTitle(place.getName());
        }
    }

    private static void setText(View root, int id, String text)
    {
        TextView view = (TextView) root.findViewById(id);
        view.setText(text);
        // Null or empty text hides the row, so blank fields leave no gap.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
