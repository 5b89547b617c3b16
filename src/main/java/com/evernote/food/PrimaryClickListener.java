/*
 * Click listener that calls MealActivity.onPrimaryAction, whichever view it is attached to.
 */
package com.evernote.food;

import android.view.View;

final class PrimaryClickListener implements View.OnClickListener {
    final MealActivity activity;
    
    PrimaryClickListener(MealActivity act) {
        this.activity = act;
    }
    
    @Override
    public final void onClick(View v) {
        this.activity.onPrimaryAction();
    }
}
