/*
 * Receives the outcome of an update check for the settings screen: a() and b() each stamp
 * LastUpdateCheck with the current time, then post NoUpdateRunnable or UpdateAvailableRunnable to
 * the settings activity's handler, and c() supplies the activity class.
 */
package com.evernote.food;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Listener for new update availability on the settings screen.
 *
 */
final class SettingsUpdateCheckListener extends net.hockeyapp.android.o {
    /**
     * Reached through parent: its preferenceActivity's handler receives the posted runnables.
     */
    final UpdateCheckRunnable parent;
    final SharedPreferences preferences;

    @Override
    public final Class c() {
        // Returns the activity class FoodUpdateActivity.
        return FoodUpdateActivity.class;
    }

    SettingsUpdateCheckListener(UpdateCheckRunnable parent, SharedPreferences preferences) {
        super();
        this.parent = parent;
        this.preferences = preferences;
    }

    @Override
    public final void a() {
        Log.d("FoodPreferenceActivity", "onNoUpdateAvailable()");
        // Both outcomes record the check time in milliseconds under "LastUpdateCheck". commit()
        // writes synchronously.
        preferences.edit().putLong("LastUpdateCheck", System.currentTimeMillis()).commit();
        // The UI change goes through the activity's handler.
        parent.preferenceActivity.handler.post(new NoUpdateRunnable(this));
    }

    @Override
    public final void b() {
        Log.d("FoodPreferenceActivity", "onUpdateAvailable()");
        // Same stamp as in a(), so after either outcome LastUpdateCheck holds the latest check
        // time.
        preferences.edit().putLong("LastUpdateCheck", System.currentTimeMillis()).commit();
        parent.preferenceActivity.handler.post(new UpdateAvailableRunnable(this));
    }
}
