/*
 * Forwards each click on a gallery page to MealGalleryAdapter.onPhotoClick, which fades in the
 * caption box when it is empty.
 */
package com.evernote.food.meal;

import android.view.View;

/**
 * Click listener for photos in the gallery.
 */
final class GalleryPhotoClickListener implements View.OnClickListener {

  final MealGalleryAdapter gallery;

  GalleryPhotoClickListener(MealGalleryAdapter gallery) {
    super();
    this.gallery = gallery;
  }

  @Override
  public final void onClick(View view) {
    gallery.onPhotoClick(view);
  }
}
