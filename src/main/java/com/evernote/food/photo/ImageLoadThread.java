/*
 * A worker thread that drains the shared ImageLoader queue. For each request it takes the bitmap
 * from the cache or from the request's callback, then posts the result to the request's handler.
 * It pops only while holding loader.lock. When the queue is empty, it waits up to 500 ms for a
 * notify from enqueue, then exits. Before exiting it clears loader.loaderThread under the same
 * lock, so the next enqueue starts a fresh thread.
 */
package com.evernote.food.photo;

import android.graphics.Bitmap;
import android.util.Log;

final class ImageLoadThread extends Thread
{
    final ImageLoader loader;

    ImageLoadThread(ImageLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public final void run()
    {
        Log.d("ImageLoader", "ImageLoadThread started");
        do
        {
            ImageRequest imageRequest;
            synchronized (this.loader.lock)
            {
                imageRequest = (ImageRequest) this.loader.queue.pop();
                if (imageRequest == null)
                {
                    try
                    {
                        // wait releases the lock, so enqueue can push a request and notify during
                        // the pause. An interrupt is ignored and treated like a timeout.
                        this.loader.lock.wait(500L);
                    }
                    catch (Exception ex)
                    {
                    }
                    imageRequest = (ImageRequest) this.loader.queue.pop();
                    if (imageRequest == null)
                    {
                        // This is done inside the lock, so a concurrent enqueue either had its
                        // request caught by the second pop or sees no thread and starts a new one.
                        this.loader.loaderThread = null;
                        break;
                    }
                }
            }
            // Loading runs outside the lock, so a slow decode does not block enqueue or
            // clearQueue.
            loadImage(imageRequest);
        } while (true);
        Log.d("ImageLoader", "ImageLoadThread ended");
    }

    private void loadImage(ImageRequest request)
    {
        if (request == null)
        {
            Log.e("ImageLoader", "loadImage request is null");
            return;
        }

        Bitmap bitmap = (Bitmap)this.loader.bitmapCache.get(request.cacheKey);
        // A recycled bitmap in the cache counts as a miss and is loaded again.
        if ((bitmap == null) || (bitmap.isRecycled()))
        {
            // Requests whose view has moved on are dropped before any decode, and no display task
            // is posted for them.
            if (request.callback.isStillWanted(request.view))
            {
                Long start = Long.valueOf(System.currentTimeMillis());
                try
                {
                    bitmap = request.callback.loadBitmap();
                }
                catch (OutOfMemoryError e)
                {
                    Log.w("ImageLoader", " Couldn't load image, OOM", e);
                }
                catch (Exception e)
                {
                    Log.w("ImageLoader", " Couldn't load image: ", e);
                }

                // After an OutOfMemoryError or an exception, bitmap is still null. Only non-null
                // results are cached. ImageDisplayTask turns a null result into the gray
                // placeholder.
                if (bitmap != null)
                {
                    this.loader.bitmapCache.put(request.cacheKey, bitmap);
                }
            }
            else
            {
                return;
            }
        }

        // Cache hits skip the isStillWanted check here. ImageDisplayTask checks again on the
        // handler's thread before touching the view.
        request.handler.post(new ImageDisplayTask(this, request, bitmap));
    }
}
