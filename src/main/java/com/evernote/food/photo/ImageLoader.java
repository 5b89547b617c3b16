/*
 * A process-wide singleton that collects image requests in a bounded queue, newest first, and
 * keeps at most one ImageLoadThread draining it. Every queue operation and every update to
 * loaderThread here happens under lock, which the worker shares. The queue holds 12 requests by
 * default and 40 after useLargeQueue.
 */
package com.evernote.food.photo;

import com.evernote.ui.food.BitmapCache;

public final class ImageLoader
{
    private static ImageLoader instance = null;
    Thread loaderThread;
    Object lock = new Object();
    RequestQueue queue = new RequestQueue(12);
    BitmapCache bitmapCache = BitmapCache.getInstance();

    private ImageLoader() {}

    public final static synchronized ImageLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ImageLoader();
        }
        return instance;
    }

    public final void useLargeQueue()
    {
        this.resizeQueue(40);
    }

    public final void useSmallQueue()
    {
        this.resizeQueue(12);
    }

    /**
     * Pushing the same request instance again moves it to the front. If a worker is alive it is
     * woken; otherwise a new worker is started while the lock is still held.
     */
    public final void enqueue(ImageRequest imageRequest)
    {
        synchronized (this.lock)
        {
            this.queue.push(imageRequest);
            if (this.loaderThread != null && this.loaderThread.isAlive())
            {
                this.lock.notify();
                return;
            }
            this.loaderThread = new ImageLoadThread(this);
            this.loaderThread.start();
        }
    }

    public final void clearQueue()
    {
        synchronized (this.lock)
        {
            this.queue.clear();
        }
    }

    private void resizeQueue(int newSize)
    {
        synchronized (this.lock)
        {
            if (this.queue != null)
            {
                RequestQueue previous = this.queue;
                this.queue = new RequestQueue(newSize);
                do
                {
                    // Drains the old queue from its tail and pushes each item to the new queue's
                    // front, which keeps the order. Old queue [A,B,C] gives C, then B, then A,
                    // ending as [A,B,C]. When shrinking, push drops the tail, so only the newest
                    // newSize requests survive.
                    ImageRequest imageRequest = (ImageRequest) (previous.items.isEmpty() ? null : previous.items.removeLast());
                    if (imageRequest == null)
                    {
                        return;
                    }
                    this.queue.push(imageRequest);
                } while (true);
            }
            return;
        }
    }
}
