/*
 * A worker thread that finds the current account's DAO session and counts clips that failed for
 * good. The count is the pending clips listed with true minus those listed with false: 5 and 3
 * give 2. A positive count stores the current time under PopupMissingRecipes and starts
 * MissingRecipesActivity. Otherwise, and on any exception, MissingRecipesActivity.popupShown is
 * reset to false. With no account or session the thread ends and changes nothing.
 */
package com.evernote.food.recipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.account.DaoLookup;
import com.evernote.food.dao.DaoSession;

/**
 * Looks for clips that failed for good (no attempts left); if there are any, shows the missing
 * recipes popup once (PopupMissingRecipes keeps when).
 */
final class MissingRecipesTask extends Thread {

    private final SharedPreferences prefs;
    private final Context context;

    MissingRecipesTask(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        // Keeps the application context. Starting an activity from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK, which is added below.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            AccountInfo account = AccountManager2.getInstance().getCurrentAccount();
            DaoSession session = account == null ? null : DaoLookup.getDao(account.getLoginInfo());
            if (session == null)
                return;
            int failed = session.getClipDao().getPendingClips(true).size() - session.getClipDao().getPendingClips(false).size();
            if (failed > 0) {
                // commit blocks until the value is written; this runs off the UI thread.
                prefs.edit().putLong("PopupMissingRecipes", System.currentTimeMillis()).commit();
                context.startActivity(new Intent(context, MissingRecipesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                MissingRecipesActivity.popupShown = false;
            }
        } catch (Exception e) {
            Log.e("MissingRecipesActivity", "Error looking for missing recipes", e);
            MissingRecipesActivity.popupShown = false;
        }
    }
}
