package com.evernote.food.meal;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evernote.food.dao.DaoLocks;
import com.evernote.food.dao.MealPhoto;
import com.evernote.food.photo.ImageCallback;
import com.evernote.ui.food.CachedBitmapEntry;

/**
 * Loads one meal list thumbnail through the dao and shows it cropped. The result is dropped if the
 * view has meanwhile been rebound.
 */
final class MealThumbnailCallback implements ImageCallback {

  final MealElementAdapter adapter;

  final DaoLocks dao;

  final MealPhoto resource;

  final CachedBitmapEntry request;

  MealThumbnailCallback(MealElementAdapter adapter, DaoLocks dao, MealPhoto resource,
      CachedBitmapEntry request) {
    super();
    this.adapter = adapter;
    this.dao = dao;
    this.resource = resource;
    this.request = request;
  }

  @Override
  public final Bitmap loadBitmap() {
    return dao.loadPhotoBitmap(resource, request.kind);
  }

  @Override
  public final boolean isStillWanted(ImageView imageView) {
    Long l = (Long) imageView.getTag();

    // A null tag means the view was cleared or rebound, so the bitmap is not wanted.
    return l != null ? l.longValue() == resource.getRowId() : false;
  }

  @Override
  public final void displayBitmap(ImageView imageView, Bitmap bitmap) {
    imageView.setImageBitmap(bitmap);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
  }
}
