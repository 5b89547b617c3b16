/*
 * An ImageView that shows a marker for a PlaceSuggestion and loads a static map of its location
 * off the UI thread. setPlace sets the marker drawable and bottom padding, then passes the
 * coordinates to setLocation. A location change resets loadState to NONE and, if the view has
 * already been measured, stores a MapRequest sized from the measured view in pendingRequest and
 * starts a MapFetchThread. onMeasure starts a MarkerFetchThread once per location. loadMap reads
 * the bitmap from MapTileCache only for the current pendingRequest and hands it to the UI thread
 * through post with a MapPostRunnable.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.food.R;
import com.evernote.food.adapters.PlaceSuggestion;
import com.evernote.food.restaurants.PlaceMarkerDrawable;
import com.google.android.maps.GeoPoint;

public class StaticMapView extends ImageView {
  
  private PlaceSuggestion place;
  private PlaceMarkerDrawable markerDrawable;
  
  private double latitude;
  private double longitude;
  private int zoomLevel = 16;
  
  private int bottomPadding;
  
  Bitmap mapBitmap;
  /**
   * NONE means no load has started for the current location; onMeasure moves it to LOADING.
   */
  MapLoadState loadState = MapLoadState.NONE;
  /**
   * The most recent request; loadMap ignores any other, so a fetch begun before a newer
   * setLocation is dropped.
   */
  MapRequest pendingRequest;

  public StaticMapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readDimensions(context);
  }

  public StaticMapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readDimensions(context);
  }
  
  public StaticMapView(Context context) {
    super(context);
    readDimensions(context);
  }
  
  private void readDimensions(Context context) {
    Resources res = context.getResources();
    int markerHeight = res.getDimensionPixelSize(R.dimen.map_marker_bottom_pad);
    // Half of the marker bottom-pad dimension is added to the marker-based padding in setPlace.
    bottomPadding = markerHeight / 2;
  }

  public final void setLocation(double latitude, double longitude) {
    // Exact comparison: setting the same coordinates again does nothing.
    if (latitude != this.latitude || longitude != this.longitude) {
      this.latitude = latitude;
      this.longitude = longitude;

      // A measured height of 0 means layout has not happened yet, so no request is built and
      // loading is left to onMeasure.
      if (getMeasuredHeight() > 0) {
        pendingRequest = buildRequest();
        MapFetchThread t = new MapFetchThread(this);
        t.start();
      } else {
        pendingRequest = null;
      }

      loadState = MapLoadState.NONE;
    }
  }

  public final void setPlace(PlaceSuggestion place) {
    this.place = place;

    if (null != place) {
      setScaleType(ImageView.ScaleType.CENTER_INSIDE);

      // GeoPoint takes microdegrees: latitude 47.6 becomes 47600000.
      GeoPoint point = new GeoPoint(
          (int) (place.getLatitude() * 1E6),
          (int) (place.getLongitude() * 1E6));

      markerDrawable = new PlaceMarkerDrawable(getContext(), point, place, -1, place.getName(),
          place.getCuisine());
      Drawable drawable = markerDrawable.getMarker();
      setImageDrawable(drawable);
      
      // Bottom padding is half the marker's height plus bottomPadding; a 40 px marker with a 20 px
      // dimension gives 20 + 10 = 30 px.
      setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (drawable.getIntrinsicHeight() / 2) + bottomPadding);
      
      setLocation(place.getLatitude(), place.getLongitude());
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A latitude of exactly 0.0 counts as no location. The move to LOADING makes this run once per
    // location.
    if (loadState == MapLoadState.NONE && latitude != 0.0) {
      loadState = MapLoadState.LOADING;
      requestMap();
    }
  }
  
  private void requestMap() {
    MarkerFetchThread t = new MarkerFetchThread(this);
    t.start();
  }
  
  /**
   * Keeps the measured aspect ratio while fitting within MapTileCache's limits. A view twice as
   * wide as it is tall and wider than MAX_WIDTH is requested at MAX_WIDTH by MAX_WIDTH/2. If
   * neither scaling fits, both sizes are -1.
   */
  final MapRequest buildRequest() {
    int w = getMeasuredWidth();
    int h = getMeasuredHeight();
    
    // Scale the requested size down to the largest map the cache can fetch
    if (w > MapTileCache.MAX_WIDTH || h > MapTileCache.MAX_HEIGHT) {
      double ratio = (double) w / h;
      
      int newW = -1;
      int newH = -1;

      if (w > MapTileCache.MAX_WIDTH) {
        int scaledH = (int) (MapTileCache.MAX_WIDTH / ratio);
        if (scaledH <= MapTileCache.MAX_HEIGHT) {
          newW = MapTileCache.MAX_WIDTH;
          newH = scaledH;
        }
      }
      
      // When both sides are too large and both scalings fit, this height-based result replaces the
      // width-based one.
      if (h > MapTileCache.MAX_HEIGHT) {
        int scaledW = (int) (ratio * MapTileCache.MAX_HEIGHT);
        if (scaledW <= MapTileCache.MAX_WIDTH) {
          newH = MapTileCache.MAX_HEIGHT;
          newW = scaledW;
        }
      }
      
      w = newW;
      h = newH;
    }
    
    MapRequest req = new MapRequest(latitude, longitude, zoomLevel, w, h);
    return req;
  }
  
  final void loadMap(MapRequest req) {
    // Relies on MapRequest equality to tell the current request from a stale one.
    if (req.equals(pendingRequest)) {
      MapTileCache cache = MapTileCache.getInstance(getContext());
      Bitmap bitmap = cache.getMap(req);

      post(new MapPostRunnable(this, req, bitmap));
    }
  }
  
  
  
}
