/*
 * Chooses one of three ways to check for updates from the settings screen. With the crash-report
 * library's updater it registers a SettingsUpdateCheckListener with the update manager. With auto
 * update enabled it runs CheckUpdateRunnable on a new thread. Otherwise it posts
 * OfflineUpdateRunnable to the activity's handler to show that no updates are available.
 */
package com.evernote.food;

import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.common.util.AutoUpdater;

/**
 * Runnable for checking for updates from the settings screen.
 *
 */
final class UpdateCheckRunnable implements Runnable {
    final FoodPreferenceActivity preferenceActivity;

    UpdateCheckRunnable(FoodPreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
    }

    @Override
    public final void run() {
        if (AutoUpdater.isHockeyApp()) {
            SharedPreferences mPrefs = AppPrefs.getPreferences(preferenceActivity);
            try {
                net.hockeyapp.android.UpdateManager.register(preferenceActivity, "YOUR_HOCKEYAPP_APP_ID", new SettingsUpdateCheckListener(this, mPrefs));
                Log.d("FoodPreferenceActivity", "registered with update manager");
                return;
            } catch (Exception e) {
                // A failed registration is only logged and no summary is set, so the preference
                // keeps whatever state it had before.
                Log.d("FoodPreferenceActivity", "Failed to register with update manager.", e);
            }
            return;
        } else if (AutoUpdater.isAutoUpdateEnabled()) {
            (new Thread(new CheckUpdateRunnable(this))).start();
            return;
        } else {
            preferenceActivity.handler.post(new OfflineUpdateRunnable(this));
            return;
        }
    }
}
