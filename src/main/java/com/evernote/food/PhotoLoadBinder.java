/*
 * Callbacks given to ImageLoader for one thumbnail request. One fetches the photo's bitmap from
 * the meal store at the key's resize mode. One checks whether the target ImageView still shows the
 * same photo, and one puts the bitmap into the view.
 */
package com.evernote.food;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.ui.food.CachedBitmapEntry;

final class PhotoLoadBinder implements ImageCallback {
    final MealPhotoAdapter adapter;
    final DaoLocks photoStore;
    final MealPhoto photo;
    final CachedBitmapEntry cacheKey;
    
    PhotoLoadBinder(MealPhotoAdapter adapter2, DaoLocks store, MealPhoto photo2, CachedBitmapEntry cacheKey2) {
        this.adapter = adapter2;
        this.photoStore = store;
        this.photo = photo2;
        this.cacheKey = cacheKey2;
    }
    
    @Override
    public final Bitmap loadBitmap() {
        return this.photoStore.getBitmap(this.photo, this.cacheKey.kind);
    }
    
    @Override
    public final boolean isStillWanted(ImageView view) {
        Long viewTag = (Long) view.getTag();
        return viewTag != null && viewTag.longValue() == this.photo.getId();
    }
    
    @Override
    public final void displayBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
