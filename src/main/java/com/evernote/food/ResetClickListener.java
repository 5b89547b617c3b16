/*
 * Click listener that opens the activity's location picker through openLocationPicker, whichever
 * view was clicked.
 */
package com.evernote.food;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final MealActivity activity;
    
    ResetClickListener(MealActivity act) {
        this.activity = act;
    }
    
    @Override
    public final void onClick(View v) {
        this.activity.openLocationPicker();
    }
}
