/*
 * Holds a single lazily created instance. getInstance initialises AppConfig before creating it,
 * because getMap reads the base URL from AppConfig. getMap first checks an in-memory cache keyed
 * by MapRequest, and otherwise makes a blocking HTTP request and decodes the body into a bitmap.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.evernote.config.AppConfig;
import com.evernote.config.ConfigKey;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Static map images from the maps web API (the places_url setting), kept in memory by request. */
final class MapTileCache {
  static final int MAX_WIDTH = 640;
  static final int MAX_HEIGHT = 640;

  private static MapTileCache instance;
  /**
   * LruCache counts entries by default, so it holds eight maps whatever their pixel size.
   */
  private final LruCache<MapRequest, Bitmap> maps = new LruCache<MapRequest, Bitmap>(8);

  static synchronized MapTileCache getInstance(Context context) {
    if (instance == null) {
      AppConfig.init(context);
      instance = new MapTileCache();
    }
    return instance;
  }

  /** Null when the map can't be fetched. */
  Bitmap getMap(MapRequest req) {
    Bitmap bitmap = maps.get(req);
    if (bitmap != null) return bitmap;
    try {
      // The URL comes out as, for example, base +
      // "/maps/api/staticmap?center=48.85,2.35&zoom=14&size=320x200", with coordinates in Java's
      // default double formatting.
      URL url = new URL(AppConfig.getInstance().getString(ConfigKey.PLACES_URL) + "/maps/api/staticmap?center="
          + req.latitude + "," + req.longitude + "&zoom=" + req.zoom + "&size=" + req.width + "x" + req.height);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      try {
        // A non-200 status returns null without caching anything, so a later call for the same
        // request fetches again.
        if (conn.getResponseCode() != 200) return null;
        InputStream in = conn.getInputStream();
        bitmap = BitmapFactory.decodeStream(in);
        in.close();
      } finally {
        conn.disconnect();
      }
    } catch (Exception e) {
      Log.w("MapTileCache", "map fetch failed", e);
      return null;
    }
    if (bitmap != null) maps.put(req, bitmap);
    return bitmap;
  }
}
