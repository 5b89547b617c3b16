// Stand-in for Google Maps v1 (com.google.android.maps.ItemizedOverlay), not served by any registry.
// Draws nothing; keeps the items that populate() reads and hit-tests them against their markers.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
  private final Drawable mDefaultMarker;
  private final List<Item> mItems = new ArrayList<Item>();

  public ItemizedOverlay(Drawable defaultMarker) {
    mDefaultMarker = defaultMarker;
  }

  protected static Drawable boundCenterBottom(Drawable balloon) {
    int w = balloon.getIntrinsicWidth();
    int h = balloon.getIntrinsicHeight();
    balloon.setBounds(-w / 2, -h, w - w / 2, 0);
    return balloon;
  }

  protected abstract Item createItem(int i);

  public abstract int size();

  protected final void populate() {
    mItems.clear();
    for (int i = 0; i < size(); i++) {
      mItems.add(createItem(i));
    }
  }

  public final Item getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    // Places each marker at its item's screen point; nothing is painted.
    Point p = new Point();
    for (Item item : mItems) {
      mapView.getProjection().toPixels(item.getPoint(), p);
    }
  }

  protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
    Rect bounds = (marker != null ? marker : mDefaultMarker).getBounds();
    return bounds.contains(hitX, hitY);
  }

  protected boolean onTap(int index) {
    return false;
  }

  @Override
  public boolean onTap(GeoPoint p, MapView mapView) {
    Point tap = mapView.getProjection().toPixels(p, null);
    Point at = new Point();
    for (int i = 0; i < mItems.size(); i++) {
      Item item = mItems.get(i);
      mapView.getProjection().toPixels(item.getPoint(), at);
      // Every item is hit-tested against the default marker's bounds, since items here carry no
      // marker of their own, unlike the library's OverlayItem, whose setMarker can give one.
      if (hitTest(item, mDefaultMarker, tap.x - at.x, tap.y - at.y)) {
        return onTap(i);
      }
    }
    return false;
  }
}
