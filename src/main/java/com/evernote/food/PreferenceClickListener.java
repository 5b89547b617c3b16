/*
 * Starts an update check on the settings activity when the preference is clicked. Returning false
 * reports the click as unhandled, so default click handling still runs.
 */
package com.evernote.food;

import android.preference.Preference;

/**
 * Listener for preference clicks.
 *
 */
final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    final FoodPreferenceActivity preferenceActivity;

    PreferenceClickListener(FoodPreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference p) {
        preferenceActivity.checkForUpdates();
        return false;
    }
}
