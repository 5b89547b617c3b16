package com.evernote.ui.widget;

/** First load after measure: builds the request from the measured size, then fetches it. */
final class MarkerFetchThread extends Thread {
  private final StaticMapView view;

  MarkerFetchThread(StaticMapView view) {
    this.view = view;
  }

  @Override
  public void run() {
    MapRequest req = view.buildRequest();
    view.pendingRequest = req;
    view.loadMap(req);
  }
}
