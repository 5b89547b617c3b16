/*
 * Supplies the image loader with the steps for one gallery photo. The bitmap is loaded through
 * DaoLocks at the resize kind stored in the cache entry. A view still wants the result only while
 * its tag holds this photo's id, and the bitmap is shown center-cropped.
 */
package com.evernote.food.meal;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.ui.food.CachedBitmapEntry;

final class GalleryImageCallback implements ImageCallback {

  final MealGalleryAdapter gallery;
  
  final DaoLocks dao;
  
  final MealPhoto resource;
  
  final CachedBitmapEntry request;
    
  GalleryImageCallback (MealGalleryAdapter gallery, DaoLocks dao, MealPhoto resource, CachedBitmapEntry request) {
    super();
    this.gallery = gallery;
    this.dao = dao;
    this.resource = resource;
    this.request = request;
  }
  
  @Override
  public final Bitmap loadBitmap () {
    return dao.loadPhotoBitmap(resource, request.kind);
  }
  
  @Override
  public final boolean isStillWanted (ImageView imageView) {
    Long l = (Long) imageView.getTag();
    
    // The answer is false when the view has been retagged with another photo id since the request,
    // or when it has no tag.
    return l != null ? l.longValue() == resource.getPhotoId() : false;
  }
  
  @Override
  public final void displayBitmap (ImageView imageView, Bitmap bitmap) {
    imageView.setImageBitmap(bitmap);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);          
  }

}
