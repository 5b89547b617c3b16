/*
 * Saves the meal at once and then starts a sync with default settings.
 */
package com.evernote.food;

import android.util.Log;

import com.evernote.util.SyncUtils;

final class SaveAndSyncRunnable implements Runnable {
    final MealActivity activity;
    
    SaveAndSyncRunnable(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        // Both steps share one try block. If the save throws, the sync is skipped and the error is
        // only logged.
        try {
            this.activity.mealSaverTask.saveNow(true);
            SyncUtils.syncWithDefaults(this.activity);
        } catch (Exception exception2) {
            Log.e("MealActivity", "Error saving & syncing after setting place ...", exception2);
        }
    }
}
