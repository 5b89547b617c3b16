/*
 * Image loader callback for a photo loaded ahead of display: it fetches the bitmap through the DAO
 * in the cache entry's size mode and checks the id tag on its view, but does nothing when asked to
 * display.
 */
package com.evernote.food.meal;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.ui.food.CachedBitmapEntry;

final class PreloadPhotoLoadCallback implements ImageCallback {
    final MealPhotosAdapter      owner;
    final DaoLocks               dao;
    final MealPhoto              photo;
    final CachedBitmapEntry      options;

    PreloadPhotoLoadCallback(MealPhotosAdapter owner, DaoLocks dao, MealPhoto photo, CachedBitmapEntry options) {
        this.owner = owner;
        this.dao = dao;
        this.photo = photo;
        this.options = options;
    }

    @Override
    public Bitmap loadBitmap() {
        return dao.loadBitmap(photo, options.kind);
    }

    @Override
    public boolean isStillWanted(ImageView imageView) {
        Long imageId = (Long) imageView.getTag();
        return imageId != null && imageId.longValue() == photo.getId();
    }

    @Override
    public void displayBitmap(ImageView imageView, Bitmap bitmap) {}
}
