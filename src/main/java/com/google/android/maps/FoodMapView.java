/*
 * Extends the map view in two ways: layout is skipped when it is too small, and a() tears the
 * instance down by clearing every overlay and setting the superclass's private fields mMap,
 * mController, mConverter, mZoomHelper and mDrawer to null through reflection. Each field is
 * cleared by its own method with its own catch, so a missing or inaccessible field is logged and
 * the remaining steps still run.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

public class FoodMapView extends MapView {
    public FoodMapView(Context context, String apiKey) {
        super(context, apiKey);
    }
  
    public FoodMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
    public FoodMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Skips the superclass layout when the width or height is under 50 pixels; for example l=0 and
     * r=40 give a width of 40, so nothing is laid out.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (r - l < 50 || b - t < 50) {
            // do-not-layout @ minimal sizes
        }

        else {
            super.onLayout(changed, l, t, r, b);
        }
    }
    /**
     * Clears in a fixed order: map, controller, converter, zoom helper, then overlays, then
     * drawer. The field steps catch their own exceptions, but the overlay step f() has no catch.
     */
    public final void a() {
        b();
        c();
        d();
        e();
        f();
        h();
    }

    private void b() {
        try {
            i();
        } catch (NoSuchFieldException ex) {
            Log.e("FoodMapView", "cleanUpMapViewField() failed", ex);
        } catch (IllegalAccessException ex) {
            Log.e("FoodMapView", "cleanUpMapViewField() failed", ex);
        }
    }

    private void c() {
        try {
            k();
        } catch (NoSuchFieldException ex) {
            Log.e("FoodMapView", "cleanUpMapViewController() failed", ex);
        } catch (IllegalAccessException ex) {
            Log.e("FoodMapView", "cleanUpMapViewController() failed", ex);
        }
    }

    private void d() {
        try {
            j();
        } catch (NoSuchFieldException ex) {
            Log.e("FoodMapView", "cleanUpMapViewConverter() failed", ex);
        } catch (IllegalAccessException ex) {
            Log.e("FoodMapView", "cleanUpMapViewConverter() failed", ex);
        }
    }

    private void e() {
        try {
            l();
        } catch (NoSuchFieldException ex) {
            Log.e("FoodMapView", "cleanUpMapViewZoomHelper() failed", ex);
        } catch (IllegalAccessException ex) {
            Log.e("FoodMapView", "cleanUpMapViewZoomHelper() failed", ex);
        }
    }

    private void f() {
        g();
    }

    private void g() {
        // Removes from the last index down so each remove(i - 1) hits a valid index; with 3
        // overlays it removes indexes 2, 1 and 0, and an empty list skips the loop.
        for (int i = getOverlays().size(); i > 0; --i) {
            getOverlays().remove(i - 1);
        }
    }

    private void h() {
        try {
            Field field = MapView.class.getDeclaredField("mDrawer");
            // setAccessible lifts the Java access check so the private superclass field can be
            // written; field.set then stores null on this instance only.
            AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
            field.set(this, null);
        } catch (Exception e) {
            Log.e("FoodMapView", "Error nulling out drawer");
        }
    }

    private void i() throws IllegalAccessException, NoSuchFieldException {
        Field field = MapView.class.getDeclaredField("mMap");
        AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
        field.set(this, null);
    }

    private void j() throws IllegalAccessException, NoSuchFieldException {
        Field field = MapView.class.getDeclaredField("mConverter");
        AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
        field.set(this, null);
    }

    private void k() throws IllegalAccessException, NoSuchFieldException {
        Field field = MapView.class.getDeclaredField("mController");
        AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
        field.set(this, null);
    }
    
    private void l() throws IllegalAccessException, NoSuchFieldException {
        Field field = MapView.class.getDeclaredField("mZoomHelper");
        AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
        field.set(this, null);
    }
}
