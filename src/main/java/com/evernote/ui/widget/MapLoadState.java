package com.evernote.ui.widget;

/** Load state of a StaticMapView's map image. */
enum MapLoadState {
  NONE, LOADING, LOADED
}
