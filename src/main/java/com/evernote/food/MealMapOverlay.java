package com.evernote.food;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
   * Just displays a single meal marker on the map.
   */
  final class MealMapOverlay extends ItemizedOverlay {
    
    private OverlayItem item;
    
    private Drawable marker;
    private Runnable onTapAction;
    
    final MealActivity activity;
    
    /**
     * Constructor
     * 
     * @param defaultMarker the marker to display for the meal
     * @param action the Runnable to run if the item is tapped
     */
    public MealMapOverlay(MealActivity act, Drawable defaultMarker, Runnable action) {
      // The marker's bounds are set so its bottom center sits on the item's point.
      super(boundCenterBottom(defaultMarker));
      this.activity = act;
      this.marker = defaultMarker;
      this.onTapAction = action;
      
      // populate() must follow any change to the item, because the overlay reads size() and
      // createItem() only then.
      populate();
    }
    
    public void setItem(OverlayItem item) {
      this.item = item;
      populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
      // The index is ignored, since size() is at most 1.
      return this.item;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
      super.draw(canvas, mapView, shadow);
      boundCenterBottom(this.marker);
    }

    @Override
    public int size() {
      return (this.item == null) ? 0 : 1;
    }
    
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
      // Any tap on the map runs the action and is consumed.
      this.onTapAction.run();
      return true;
    }
    
  }
