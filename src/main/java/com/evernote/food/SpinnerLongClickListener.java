/*
 * Forwards a long press on a photo row's spinner to the view given at construction and returns
 * whether that view handled it.
 */
package com.evernote.food;

import android.view.View;

final class SpinnerLongClickListener implements View.OnLongClickListener {
    final MealPhotoAdapter adapter;
    final View view;
    
    SpinnerLongClickListener(MealPhotoAdapter adapter2, View view2) {
        this.adapter = adapter2;
        this.view = view2;
    }
    
    @Override
    public final boolean onLongClick(View v) {
        return this.view.performLongClick();
    }
}
