/*
 * DAO listener that logs an error, tagged MealActivity, naming the account whose prefix could not
 * be resolved. It takes no other action.
 */
package com.evernote.food;

import android.util.Log;

import com.evernote.client.dao.DaoListener;

/**
 * Listener notified when an upgrade is required
 *
 */
final class MealUpgradeListener implements DaoListener {
    final NoteStoreSource mealActivity;

    MealUpgradeListener(NoteStoreSource mealActivity) {
        this.mealActivity = mealActivity;
    }

    @Override
    public final void onUnresolvedPrefix(String accountName) {
        Log.e("MealActivity", String.format("Must upgrade %s", new Object[]{accountName}));
    }
}
