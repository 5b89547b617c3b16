package com.evernote.util;

import android.graphics.Bitmap;

/**
 * Helper class to return thumbnail image or raw data
 */
final class ThumbnailResult {
    public Bitmap bitmap;
    /**
     * Set only from a decoded EXIF thumbnail; width and height are its unsampled size.
     */
    public byte[] data;
    public int width;
    public int height;

    ThumbnailResult() {
    }
}
