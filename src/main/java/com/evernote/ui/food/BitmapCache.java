/*
 * Provides a process-wide LRU cache of bitmaps whose capacity is counted in bytes. getInstance
 * hands out one shared cache that is held only through a weak reference, so once no caller keeps
 * it strongly it can be collected and the next call builds a fresh, empty one.
 */
package com.evernote.ui.food;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.WeakReference;

/** cache of bitmaps, sized by their byte count */
public final class BitmapCache extends android.support.v4.util.LruCache
{
    static protected WeakReference instanceRef = null;

    synchronized static public BitmapCache getInstance()
    {
        BitmapCache bc = (instanceRef == null) ? null : (BitmapCache) instanceRef.get();

        if (bc == null) {
            // Use a sixth of the max available VM memory, capped at 8 MB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
            // Example: a 32 MB heap gives 33554432/6 = 5592405 bytes, which is under the
            // 8388608-byte cap.
            final int cacheSize = Math.min(maxMemory/6, 0x800000);

            Log.d("BitmapCache", "Creating bitmap cache of size="+cacheSize);
            bc = new BitmapCache(cacheSize);
            instanceRef = new WeakReference(bc);
        }

        return bc;
    }

    private BitmapCache(int maxSize)
    {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object key, Object bm)
    {
        if (bm != null && ((bm instanceof Bitmap))) {
            // Each bitmap is charged its pixel byte count, so 100 rows of 400 bytes cost 40000;
            // values that are not bitmaps count as zero.
            final int bytes = ((Bitmap)bm).getRowBytes() * ((Bitmap)bm).getHeight();
            return bytes;
        }
        return 0;
    }


    protected final void finalize()
    {
        Log.d("BitmapCache", "# GARBAGE COLLECTED #");
        try {
            super.finalize();
        }
        catch (Throwable t) {}
    }

}
