/*
 * When a row's spinner view is clicked, shows the action dialog for the photo that the adapter
 * bound to that row.
 */
package com.evernote.food;

import android.view.View;

import com.evernote.food.dao.MealPhoto;

final class SpinnerClickListener implements View.OnClickListener {
    final MealPhotoAdapter adapter;
    final MealPhoto photo;
    
    SpinnerClickListener(MealPhotoAdapter adapter2, MealPhoto photo2) {
        this.adapter = adapter2;
        this.photo = photo2;
    }
    
    @Override
    public final void onClick(View v) {
        this.adapter.activity.showPhotoActionDialog(this.photo);
    }
}
