// Stand-in for Google Maps v1 (com.google.android.maps.OverlayItem), not served by any registry.
package com.google.android.maps;

public class OverlayItem {
  protected final GeoPoint mPoint;
  protected final String mTitle;
  protected final String mSnippet;

  public OverlayItem(GeoPoint point, String title, String snippet) {
    mPoint = point;
    mTitle = title;
    mSnippet = snippet;
  }

  public GeoPoint getPoint() {
    return mPoint;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getSnippet() {
    return mSnippet;
  }
}
