/*
 * Opens NoteShareSettingsActivity for the current meal's note and expects its result back under
 * request code 107.
 */
package com.evernote.food;

import android.content.Intent;

import com.evernote.ui.NoteShareSettingsActivity;

final class ShareSettingsLauncher implements Runnable {
    final MealActivity activity;
    
    ShareSettingsLauncher(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        // The activity's mealSaver reference is cleared before the new screen starts.
        this.activity.mealSaver = null;
        Intent intent = new Intent();
        intent.setClass(this.activity, NoteShareSettingsActivity.class);
        intent.putExtra("EXTRA_NOTE_ID", this.activity.meal.getNoteId());
        // The selected gallery position is sent only when a gallery exists. Otherwise the extra is
        // absent.
        if (this.activity.photoGallery != null) {
            intent.putExtra("EXTRA_SELECTED_PHOTO_POS", this.activity.photoGallery.getCurrentItem());
        }
        this.activity.startActivityForResult(intent, 107);
    }
}
