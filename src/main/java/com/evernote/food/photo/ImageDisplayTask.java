package com.evernote.food.photo;

import android.graphics.Bitmap;

import com.evernote.food.R;

/**
 * Posted to a request's handler after the load step. If the view is still wanted, it shows the
 * bitmap through the callback. When loading produced no bitmap, it paints the gray thumbnail color
 * instead and clears the view's tag. Views that are no longer wanted are left untouched.
 */
final class ImageDisplayTask implements Runnable
{
    final ImageLoadThread loadThread;
    final ImageRequest request;
    final Bitmap bitmap;

    ImageDisplayTask(ImageLoadThread loadThread, ImageRequest request, Bitmap bitmap)
    {
        this.loadThread = loadThread;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        if (request.callback.isStillWanted(request.view))
        {
            if (bitmap != null)
            {
                request.callback.displayBitmap(request.view, bitmap);
                return;
            }

            this.request.view.setImageResource(R.color.thumbnail_bg_gray);
            request.view.setTag(null);
        }
    }
}
