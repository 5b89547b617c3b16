/*
 * Image loader callback for one meal page: it loads the bitmap through the DAO in the cache
 * entry's size mode, reports whether the view still carries this photo's id, and on display sets
 * the bitmap, crops it to fill and notifies the adapter's listener.
 */
package com.evernote.food.meal;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.ui.food.CachedBitmapEntry;

final class FullPhotoLoadCallback implements ImageCallback {
    final MealPhotosAdapter      owner;
    final DaoLocks               dao;
    final MealPhoto              photo;
    final CachedBitmapEntry      options;

    FullPhotoLoadCallback(MealPhotosAdapter owner, DaoLocks dao, MealPhoto photo, CachedBitmapEntry options) {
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
        // A null or different tag means the view now holds another photo or none.
        Long imageId = (Long) imageView.getTag();
        return imageId != null && imageId.longValue() == photo.getId();
    }

    @Override
    public void displayBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        if (owner.photoListener != null)
            owner.photoListener.onPhotoBound((Long) imageView.getTag());
    }
}
