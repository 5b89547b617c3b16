/*
 * Drives a linear zoom through AnimationTask. Each frame sets the absolute scale from the start
 * value plus the rate times the elapsed time, so late frames build up no error.
 */
package com.evernote.ui.widget;

/**
 * Zooms from zoom by deltaZoom per millisecond, focused on (x, y).
 */
final class ZoomAnimation extends AnimationTask {
    final float zoom;
    final float deltaZoom;
    final float x;
    final float y;

    ZoomAnimation(ZoomableImageView view, float duration, long startTime, float zoom, float deltaZoom, float x, float y) {
        super(view, duration, startTime);
        this.zoom = zoom;
        this.deltaZoom = deltaZoom;
        this.x = x;
        this.y = y;
    }

    @Override
    void step(float elapsed) {
        // run caps elapsed at duration, so the last frame lands exactly on the end value. For
        // example, 1 + 0.004 × 250 gives 2.
        view.zoomAt(zoom + deltaZoom * elapsed, x, y);
    }
}
