/*
 * Click listener that opens the activity's tag editor through openTagEditor, whichever view was
 * clicked.
 */
package com.evernote.food;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final MealActivity activity;
    
    ToggleClickListener(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void onClick(View v) {
        this.activity.openTagEditor();
    }
}
