/*
 * Click listener that calls MealActivity.onSecondaryAction, whichever view was clicked.
 */
package com.evernote.food;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {
    final MealActivity activity;
    
    SecondaryClickListener(MealActivity act) {
        this.activity = act;
    }
    
    @Override
    public final void onClick(View v) {
        this.activity.onSecondaryAction();
    }
}
