/*
 * Renders each PhotoPosition into a place_suggestion_element row. getIndex fills the title. The
 * subtitle shows getGroupIndex only when hasGroupIndex is true, and the icon uses getChildIndex as
 * a drawable resource only when hasChildIndex is true; otherwise each is hidden.
 */
package com.evernote.food.meal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.food.R;

import java.util.List;

/**
 * An {@link android.widget.ArrayAdapter} that presents each {@link PhotoPosition} in a list view.
 */
public final class PlaceSuggestionAdapter extends ArrayAdapter<PhotoPosition> 
{
  /**
   * This is the same list passed to the superclass, so reading it by position matches the
   * adapter's items.
   */
  List<PhotoPosition> places;

  public PlaceSuggestionAdapter(Activity activity, List<PhotoPosition> places)
  {
    super(activity, R.layout.place_suggestion_element, places);
    this.places = places;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    if (rowView == null) {
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      rowView = inflater.inflate(R.layout.place_suggestion_element, parent, false);
    }
    
    TextView title = (TextView) rowView.findViewById(R.id.first_line);
    ImageView icon = (ImageView) rowView.findViewById(R.id.place_icon);
    TextView subtitle = (TextView) rowView.findViewById(R.id.second_line);

    title.setText(places.get(position).getIndex());
    if(places.get(position).hasGroupIndex()) {
      subtitle.setText(places.get(position).getGroupIndex());
      subtitle.setVisibility(View.VISIBLE);
    } else {
      // Only visibility changes here, so a recycled row keeps its old subtitle text while hidden.
      subtitle.setVisibility(View.GONE);
    }
    if(places.get(position).hasChildIndex()) {
      icon.setImageResource(places.get(position).getChildIndex());
      icon.setVisibility(View.VISIBLE);
    } else {
      icon.setVisibility(View.GONE);
    }
    
    return rowView;
  }
}
