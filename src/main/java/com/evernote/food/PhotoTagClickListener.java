/*
 * Opens the RelatedNote stored as the clicked view's tag through MealActivity.viewNoteInApp. The
 * tag must hold a RelatedNote.
 */
package com.evernote.food;

import android.view.View;

final class PhotoTagClickListener implements View.OnClickListener {
    final MealActivity activity;
    
    PhotoTagClickListener(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void onClick(View v) {
        RelatedNote relatedNote = (RelatedNote) v.getTag();
        this.activity.viewNoteInApp(relatedNote);
    }
}
