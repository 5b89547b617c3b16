/*
 * Stores the activity's current tag names on the meal's note and reloads the meal's tag ids from
 * the store. It then marks the meal dirty and requests a save.
 */
package com.evernote.food;

import android.util.Log;

import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.NoteTagDao;

import java.util.HashSet;

final class TagAssociationRunnable implements Runnable {
    final MealActivity activity;
    
    TagAssociationRunnable(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        try {
            NoteTagDao tagDao = this.activity.mealDaoSession.getNoteTagDao();
            // Tags need a note id, so a meal without one is saved first when a saver exists.
            if (!this.activity.meal.hasNoteId() && this.activity.mealSaverTask != null) {
                this.activity.mealSaverTask.saveNow(true);
            }
            // If the meal still has no note id, no tags are written, but the meal is still marked
            // dirty and a save is requested.
            if (this.activity.meal.hasNoteId()) {
                long noteId = this.activity.meal.getNoteId();
                tagDao.setTagNames(noteId, this.activity.tagNames.iterator());
                this.activity.meal.setTagIds(new HashSet(tagDao.findTagIdsForNote(noteId)));
            }
            this.activity.meal.setDirtyState(DirtyState.DIRTY);
            this.activity.requestSave(false);
        } catch (Exception e) {
            Log.e("MealActivity", new StringBuilder().append("Error associating new tags to meal ").append(this.activity.tagNames).toString(), e);
        }
    }
}
