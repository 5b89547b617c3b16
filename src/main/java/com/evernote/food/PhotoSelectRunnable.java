/*
 * Rebuilds the photo views after the photo set changes, unless the activity is cleaned up. It
 * clears and refreshes the photo list, hides the square gallery container and selects the given
 * position in the gallery.
 */
package com.evernote.food;

import android.view.View;

final class PhotoSelectRunnable implements Runnable {
    final MealActivity activity;
    final int position;
    
    PhotoSelectRunnable(MealActivity activity2, int position2) {
        this.activity = activity2;
        this.position = position2;
    }
    
    @Override
    public final void run() {
        if (!this.activity.cleanedUp) {
            this.activity.clearPhotoList();
            this.activity.squareGalleryContainer.setVisibility(View.GONE);
            this.activity.updatePhotoVisibility();
            this.activity.refreshPhotoList();
            // An out-of-range position is not reset to 0 here, and the gallery keeps its current
            // selection.
            if (this.position <= this.activity.photoGalleryAdapter.getCount() - 1) {
                this.activity.photoGallery.setCurrentItem(this.position);
            }
        }
    }
}
