package com.evernote.ui.widget;

/**
 * Redraws a ZoomableImageView with the filtering paint after fast draws.
 */
final class InvalidateRunnable implements Runnable {
    final ZoomableImageView view;

    InvalidateRunnable(ZoomableImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.invalidate();
    }
}
