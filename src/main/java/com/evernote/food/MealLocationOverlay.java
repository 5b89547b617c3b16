/*
 * Map overlay with a single meal-location pin that the user can drag to a new spot. A touch down
 * on the pin starts a drag. The overlay then hides its own item by reporting a size of 0 and shows
 * a separate drag image view. That view follows each move event, and every move also asks the
 * activity to look up the address under the pin. On touch up the drag view is hidden and the item
 * is replaced by one at the release point. moveItem lets the activity place the pin directly.
 */
package com.evernote.food;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Simple Overlay class to display the location of the meal and drag it to a new location
 *
 *
 */
final class MealLocationOverlay extends ItemizedOverlay {
    final SelectMealLocationActivity activity;
    private Drawable markerDrawable = null;
    private OverlayItem item;

    /**
     * Drag and drop state
     */
    private OverlayItem draggedItem = null; // The item currently being dragged

    /**
     * Image from the activity's layout that stands in for the pin while it is dragged.
     */
    private ImageView dragView = null;

    /**
     * Half the drag image's width and its full height. These place the image centred horizontally
     * over the point, with its bottom edge on the point.
     */
    private int halfWidth = 0;

    private int dragHeight = 0;

    /**
     * Offset of the finger from the pin's anchor when the drag starts, so the pin stays under the
     * finger instead of jumping.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public MealLocationOverlay(SelectMealLocationActivity activity, Drawable pinImageDrawable, OverlayItem defaultOverlayItem) {
        super(pinImageDrawable);
        this.activity = activity;

        this.markerDrawable = pinImageDrawable;
        item = defaultOverlayItem;

        // Set up drag and drop
        dragView = (ImageView) activity.findViewById(R.id.drag);
        halfWidth = dragView.getDrawable().getIntrinsicWidth() / 2;
        dragHeight = dragView.getDrawable().getIntrinsicHeight();

        // Must run after item is set, because the base class reads the item through size() and
        // createItem().
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        // There is only one item, so every index returns it.
        return item;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);

        // Sets the marker's bounds so the bottom centre of the image sits on the map point.
        boundCenterBottom(markerDrawable);

        // Screen position of the item while it is not being dragged
        if (draggedItem == null) {
            Point screenPoint = new Point();
            mapView.getProjection().toPixels(item.getPoint(), screenPoint);
        }

    }

    public int size() {
        // Reporting 0 items during a drag removes the pin from the drawn items, leaving only the
        // drag view visible.
        return draggedItem == null ? 1 : 0;
    }

    public void moveItem(GeoPoint newLocation) {
        // Keeps the title but drops the snippet, whereas a drag release keeps both.
        item = new OverlayItem(newLocation, item.getTitle(), "");
        populate();
    }

    /**
     * Handle the mouse drag and drop functionality
     */
    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        final int action = e.getAction();
        final int x = (int) e.getX();
        final int y = (int) e.getY();

        boolean result = false;

        if (action == MotionEvent.ACTION_DOWN) {
            activity.mapView.requestFocus();
            Point mapCenter = new Point(0, 0);
            activity.mapView.getProjection().toPixels(item.getPoint(), mapCenter);
            int mapCenterX = mapCenter.x;
            int mapCenterY = mapCenter.y;
            // hitTest expects coordinates relative to the item's point, hence the subtraction of
            // the pin's screen position.
            if (hitTest(item, markerDrawable, x - mapCenterX, y - mapCenterY)) {
                draggedItem = item;

                populate();

                // The offsets are zeroed first so the drag view starts exactly at the pin. They
                // are then set to the grab offset: a touch at (210,300) on a pin at (200,320)
                // gives (10,-20).
                offsetX = offsetY = 0;
                updateDragPosition(mapCenterX, mapCenterY);
                dragView.setVisibility(View.VISIBLE);
                offsetX = x - mapCenterX;
                offsetY = y - mapCenterY;
                result = true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && draggedItem != null) {
            updateDragPosition(x, y);
            result = true;
        } else if (action == MotionEvent.ACTION_UP && draggedItem != null) {
            dragView.setVisibility(View.GONE);
            // Subtracting the offset maps the finger back to the pin's anchor. With offset
            // (10,-20), a release at (250,280) drops the pin at pixel (240,300).
            GeoPoint pt = activity.mapView.getProjection().fromPixels(x - offsetX, y - offsetY);

            // Add the final location to the overlay and clear dragging items
            item = new OverlayItem(pt, draggedItem.getTitle(), draggedItem.getSnippet());

            draggedItem = null;

            populate();
            result = true;
        }
        // Events the drag did not handle go to the base overlay.
        return result || super.onTouchEvent(e, mapView);
    }

    private void updateDragPosition(int x, int y) {
        // Move drag and drop window
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        // Example: with halfWidth 16, dragHeight 40, zero offsets and a touch at (240,300), the
        // margins are left 224 and top 260.
        layoutParams.setMargins(x - halfWidth - offsetX, y - dragHeight - offsetY, 0, 0);
        dragView.setLayoutParams(layoutParams);

        // Update the selected location
        GeoPoint pt = activity.mapView.getProjection().fromPixels(x - offsetX, y - offsetY);
        // Every move event triggers an address lookup at the pin's current point.
        activity.lookupAddress(pt, true);
    }
}
