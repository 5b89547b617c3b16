package com.evernote.ui.widget;

/** Fetches the map for the view's pending request. */
final class MapFetchThread extends Thread {
  private final StaticMapView view;

  MapFetchThread(StaticMapView view) {
    this.view = view;
  }

  @Override
  public void run() {
    MapRequest req = view.pendingRequest;
    if (req != null) view.loadMap(req);
  }
}
