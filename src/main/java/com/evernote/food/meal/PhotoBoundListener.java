package com.evernote.food.meal;

/**
 * Notified when a photo is bound to a cell for display
 */
public interface PhotoBoundListener {
    /**
     * Called when a photo is bound, either from the cache or after an async load finishes.
     */
    void onPhotoBound(long photoId);
}
