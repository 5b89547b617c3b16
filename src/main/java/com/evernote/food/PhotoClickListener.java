/*
 * On a photo tap, posts a PhotoOpenRunnable to the activity's handler instead of opening the photo
 * at once. Nothing happens while the activity has no photo gallery.
 */
package com.evernote.food;

import android.view.View;

import com.evernote.food.dao.MealPhoto;

final class PhotoClickListener implements View.OnClickListener {
    final MealPhotoAdapter adapter;
    final MealPhoto photo;
    
    PhotoClickListener(MealPhotoAdapter adapter2, MealPhoto photo2) {
        this.adapter = adapter2;
        this.photo = photo2;
    }
    
    @Override
    public final void onClick(View v) {
        if (this.adapter.activity.photoGallery != null) {
            this.adapter.activity.handler.post(new PhotoOpenRunnable(this));
        }
    }
}
