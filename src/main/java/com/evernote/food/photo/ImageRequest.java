package com.evernote.food.photo;

import android.os.Handler;
import android.widget.ImageView;

import com.evernote.ui.food.CachedBitmapEntry;

/**
 * Bundles what one image load needs: the handler that runs the display step, the target view, the
 * callback, and the bitmap cache key. RequestQueue finds duplicates with equals, which this class
 * does not override, so only the same instance counts as a duplicate.
 */
public final class ImageRequest 
{
    public Handler handler;
    public ImageView view;
    public ImageCallback callback;
    public CachedBitmapEntry cacheKey;    
    public long timestamp;
    public ImageView.ScaleType scaleType;

    public ImageRequest (Handler handler, ImageView view, ImageCallback callback, long timestamp, CachedBitmapEntry cacheKey, ImageView.ScaleType scaleType)
    {
        this.handler = handler;
        this.view = view;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.timestamp = timestamp;
        this.scaleType = scaleType;
    }
}
