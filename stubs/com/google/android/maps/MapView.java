// Stand-in for Google Maps v1 (com.google.android.maps.MapView), not served by any registry.
// Renders no tiles; keeps centre, zoom and overlays and projects with Web Mercator (256 px tiles).
// Field names match the library's so FoodMapView's reflection finds them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
  private Map mMap = new Map();
  private MapController mController = new MapController(this);
  private Projection mConverter = new Converter();
  private ZoomHelper mZoomHelper = new ZoomHelper();
  private OverlayDrawer mDrawer = new OverlayDrawer();
  private final List<Overlay> mOverlays = new ArrayList<Overlay>();

  /**
   * Any context and any apiKey are accepted here: the key is ignored, and nothing checks that the
   * context is a MapActivity, which the library's MapView requires.
   */
  public MapView(Context context, String apiKey) {
    super(context);
    setWillNotDraw(false);
  }

  public MapView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWillNotDraw(false);
  }

  public MapController getController() {
    return mController;
  }

  public final List<Overlay> getOverlays() {
    return mOverlays;
  }

  public GeoPoint getMapCenter() {
    return mMap.center;
  }

  public int getZoomLevel() {
    return mMap.zoom;
  }

  public Projection getProjection() {
    return mConverter;
  }

  void setCenter(GeoPoint point) {
    mMap.center = point;
    invalidate();
  }

  int setZoom(int zoomLevel) {
    mMap.zoom = mZoomHelper.clamp(zoomLevel);
    invalidate();
    return mMap.zoom;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).layout(0, 0, r - l, b - t);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mDrawer.draw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    for (int i = mOverlays.size() - 1; i >= 0; i--) {
      if (mOverlays.get(i).onTouchEvent(e, this)) {
        return true;
      }
    }
    if (e.getAction() == MotionEvent.ACTION_UP) {
      GeoPoint p = mConverter.fromPixels((int) e.getX(), (int) e.getY());
      for (int i = mOverlays.size() - 1; i >= 0; i--) {
        if (mOverlays.get(i).onTap(p, this)) {
          return true;
        }
      }
    }
    // Every touch is consumed, yet a drag never moves the map and any ACTION_UP counts as a tap,
    // unlike the library's view, which pans when dragged.
    return true;
  }

  private static final class Map {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
  }

  private static final class ZoomHelper {
    int clamp(int zoom) {
      return Math.max(1, Math.min(21, zoom));
    }
  }

  private final class OverlayDrawer {
    void draw(Canvas canvas) {
      for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
        o.draw(canvas, MapView.this, true);
        o.draw(canvas, MapView.this, false);
      }
    }
  }

  private final class Converter implements Projection {
    private double worldSize() {
      return 256.0 * (1 << mMap.zoom);
    }

    private double worldX(GeoPoint p) {
      return (p.getLongitudeE6() / 1E6 / 360.0 + 0.5) * worldSize();
    }

    private double worldY(GeoPoint p) {
      double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
      return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    @Override
    public Point toPixels(GeoPoint in, Point out) {
      if (out == null) {
        out = new Point();
      }
      out.x = (int) Math.round(worldX(in) - worldX(mMap.center) + getWidth() / 2);
      out.y = (int) Math.round(worldY(in) - worldY(mMap.center) + getHeight() / 2);
      return out;
    }

    @Override
    public GeoPoint fromPixels(int x, int y) {
      double wx = x - getWidth() / 2 + worldX(mMap.center);
      double wy = y - getHeight() / 2 + worldY(mMap.center);
      double lon = (wx / worldSize() - 0.5) * 360.0;
      double lat = 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((wy / worldSize() - 0.5) * 2 * Math.PI)));
      return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
  }
}
