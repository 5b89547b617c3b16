/*
 * Forwards GestureDetector callbacks to ZoomableImageView. Every callback returns true. Returning
 * true from onDown is what lets the detector go on to report the scrolls, flings and double taps
 * that follow.
 */
package com.evernote.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Pan, fling and double-tap zoom of a ZoomableImageView.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomableImageView view;

    GestureListener(ZoomableImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Clearing flingAction on touch-down stops any running FlingAnimation, because its step
        // checks that it is still the view's flingAction.
        view.flingAction = null;
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector's distances are the previous position minus the current one, so they are
        // negated to move the image with the finger.
        view.translateBy(-distanceX, -distanceY);
        view.centerImage();
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        view.startFling(velocityX, velocityY);
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // A double tap toggles between the minimum scale and twice it, centred on the tap. For
        // example, with a minimum of 0.5 it zooms to 1.0.
        float target = view.isZoomedIn() ? view.getMinScale() : view.getMinScale() * 2;
        view.animateZoom(target, e.getX(), e.getY());
        return true;
    }
}
