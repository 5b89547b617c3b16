/*
 * Applies each pinch step as a multiple of the current scale, anchored at the pinch focus.
 */
package com.evernote.ui.widget;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a ZoomableImageView around the pinch focus.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ZoomableImageView view;

    ScaleListener(ZoomableImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // For example, a scale of 1.5 and a factor of 1.1 ask zoomAt for 1.65. Returning true
        // tells the detector the step was used, so the next factor is measured from this event.
        view.zoomAt(view.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }
}
