/*
 * Runs FoodMapView under Robolectric in one pass. A 400x400 map is centred and zoomed on a point,
 * and a nearby coordinate must turn into pixels and back within 20 micro-degrees. A single-marker
 * ItemizedOverlay must then take an ACTION_UP tap only when the tap falls inside the marker
 * drawable's bounds.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodMapViewTest {

  /** One marker, bounded like the meal overlays (bottom centre on the point). */
  static final class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
    final OverlayItem item;
    /**
     * Stays -1 until onTap records the index of the tapped item, so the test can tell a miss from
     * a hit on item 0.
     */
    int tapped = -1;

    MarkerOverlay(Drawable marker, OverlayItem item) {
      // boundCenterBottom puts the drawable's bottom centre on the point. With SizedDrawable's
      // 20x40 size the bounds become (-10,-40)-(10,0), so the marker reaches 10 px to either side
      // of the point and 40 px above it.
      super(boundCenterBottom(marker));
      this.item = item;
      // populate() runs only after item is assigned, because it builds the overlay's items through
      // createItem and size().
      populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
      return item;
    }

    @Override
    public int size() {
      return 1;
    }

    @Override
    protected boolean onTap(int index) {
      tapped = index;
      return true;
    }
  }

  @Test
  public void overlayHitTestAndProjectionRoundTripThenCleanUpDropsInternals() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FoodMapView map = new FoodMapView(activity, "key");
    map.layout(0, 0, 400, 400);
    // Coordinates are in micro-degrees (E6), so 40712800 means 40.7128 degrees.
    GeoPoint meal = new GeoPoint(40712800, -74006000);
    map.getController().animateTo(meal);
    map.getController().setZoom(15);

    // A null output Point makes toPixels allocate a new one.
    Point p = map.getProjection().toPixels(new GeoPoint(40713800, -74005000), null);
    GeoPoint back = map.getProjection().fromPixels(p.x, p.y);
    // The tolerance of 20 micro-degrees covers the rounding to whole pixels on the way there and
    // back.
    assertEquals(40713800, back.getLatitudeE6(), 20);
    assertEquals(-74005000, back.getLongitudeE6(), 20);

    MarkerOverlay overlay = new MarkerOverlay(new SizedDrawable(), new OverlayItem(meal, "t", ""));
    map.getOverlays().add(overlay);
    long t = SystemClock.uptimeMillis();
    // The meal point is the map centre, which is (200,200) in the 400x400 layout. (200,250) lies
    // 50 px below the point, outside the marker's 0 to -40 vertical range, so no tap is recorded.
    // (205,185) lies 5 px right of and 15 px above the point, inside the bounds, so item 0 is
    // tapped.
    map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 250, 0));
    assertEquals(-1, overlay.tapped);
    map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 205, 185, 0));
    assertEquals(0, overlay.tapped);

    map.a();
    assertTrue(map.getOverlays().isEmpty());
    assertNull(map.getProjection());
    assertNull(map.getController());
  }

  /**
   * ColorDrawable reports -1 as its intrinsic size. The fixed 20x40 size is what gives the marker
   * bounds that a tap can hit.
   */
  static final class SizedDrawable extends ColorDrawable {
    @Override
    public int getIntrinsicWidth() {
      return 20;
    }

    @Override
    public int getIntrinsicHeight() {
      return 40;
    }
  }
}
