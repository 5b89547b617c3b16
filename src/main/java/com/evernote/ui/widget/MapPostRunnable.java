package com.evernote.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** On the UI thread: shows the fetched map behind the marker if it is still the latest request. */
final class MapPostRunnable implements Runnable {
  private final StaticMapView view;
  private final MapRequest req;
  private final Bitmap bitmap;

  MapPostRunnable(StaticMapView view, MapRequest req, Bitmap bitmap) {
    this.view = view;
    this.req = req;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    if (req.equals(view.pendingRequest)) {
      view.mapBitmap = bitmap;
      view.loadState = MapLoadState.LOADED;
      if (bitmap != null) view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
    }
  }
}
