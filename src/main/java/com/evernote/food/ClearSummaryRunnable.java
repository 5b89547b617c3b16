/*
 * Resets the check-for-updates preference on the settings activity by setting its summary to null.
 */
package com.evernote.food;

/**
 * Runnable for reseting the preference summary.
 *
 */
final class ClearSummaryRunnable implements Runnable {
    final FoodPreferenceActivity preferenceActivity;

    ClearSummaryRunnable(FoodPreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
    }

    @Override
    public final void run() {
        preferenceActivity.checkForUpdatesPreference.setSummary(null);
    }

}
