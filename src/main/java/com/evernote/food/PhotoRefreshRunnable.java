/*
 * Redraws the related notes by passing the activity's own relatedNotesLoader back into its
 * showRelatedNotes.
 */
package com.evernote.food;

final class PhotoRefreshRunnable implements Runnable {
    final MealActivity activity;
    
    PhotoRefreshRunnable(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        this.activity.showRelatedNotes(this.activity.relatedNotesLoader);
    }
}
