/*
 * An immutable value naming one static map image. MapTileCache uses it as its cache key, and
 * MapPostRunnable compares it with the view's pending request to discard outdated results.
 */
package com.evernote.ui.widget;

/** One static map image: centre, zoom and size in pixels. */
final class MapRequest {
  final double latitude;
  final double longitude;
  final int zoom;
  final int width;
  final int height;

  MapRequest(double latitude, double longitude, int zoom, int width, int height) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.zoom = zoom;
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MapRequest)) return false;
    MapRequest r = (MapRequest) o;
    // Doubles are compared with ==, so two requests match only when their coordinates are exactly
    // the same.
    return latitude == r.latitude && longitude == r.longitude && zoom == r.zoom && width == r.width && height == r.height;
  }

  @Override
  public int hashCode() {
    return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode() + zoom * 7 + width * 13 + height;
  }
}
