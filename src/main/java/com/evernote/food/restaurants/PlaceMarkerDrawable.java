/*
 * Map overlay item for one restaurant. It keeps the place and its list index alongside a marker
 * drawable loaded from resources.
 */
package com.evernote.food.restaurants;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evernote.food.R;
import com.evernote.food.adapters.PlaceSuggestion;
import com.evernote.util.Cuisine;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/** A restaurant's map item: its point, name and cuisine, with the marker drawable. */
public class PlaceMarkerDrawable extends OverlayItem
{
  final PlaceSuggestion place;
  final int index;
  private final Drawable marker;

  public PlaceMarkerDrawable(Context context, GeoPoint point, PlaceSuggestion place, int index, String name, Cuisine cuisine)
  {
    // The cuisine name becomes the item's snippet; with no cuisine, the snippet is null.
    super(point, name, cuisine != null ? cuisine.name : null);
    this.place = place;
    this.index = index;
    marker = context.getResources().getDrawable(R.drawable.marker);
    // Bounds run from 0,0 to the marker's intrinsic size, because a drawable without bounds draws
    // nothing.
    marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
  }

  public final Drawable getMarker()
  {
    return marker;
  }
}
