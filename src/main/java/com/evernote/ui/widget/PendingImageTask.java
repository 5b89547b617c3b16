package com.evernote.ui.widget;

import android.graphics.Bitmap;

/**
 * Replays an applyImage call that came before the view's first layout.
 */
final class PendingImageTask implements Runnable {
    final ZoomableImageView view;
    final Bitmap image;
    final boolean preserveZoom;

    PendingImageTask(ZoomableImageView view, Bitmap image, boolean preserveZoom) {
        this.view = view;
        this.image = image;
        this.preserveZoom = preserveZoom;
    }

    @Override
    public final void run() {
        view.applyImage(image, preserveZoom);
    }
}
