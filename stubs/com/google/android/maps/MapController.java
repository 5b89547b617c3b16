// Stand-in for Google Maps v1 (com.google.android.maps.MapController), not served by any registry.
package com.google.android.maps;

public final class MapController {
  private final MapView mapView;

  MapController(MapView mapView) {
    this.mapView = mapView;
  }

  public void animateTo(GeoPoint point) {
    // Jumps to the point at once, whereas the library's animateTo pans there over time.
    mapView.setCenter(point);
  }

  public int setZoom(int zoomLevel) {
    return mapView.setZoom(zoomLevel);
  }
}
