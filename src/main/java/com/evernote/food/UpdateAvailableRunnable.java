/*
 * Shows the new-update summary on the settings activity's check-for-updates preference and enables
 * it again, unless the activity has already been destroyed.
 */
package com.evernote.food;

/**
 * Runnable for displaying when a new update is available.
 *
 */
final class UpdateAvailableRunnable implements Runnable {
    final SettingsUpdateCheckListener listener;

    UpdateAvailableRunnable(SettingsUpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (!listener.parent.preferenceActivity.destroyed) {
            listener.parent.preferenceActivity.checkForUpdatesPreference.setSummary(R.string.new_update);
            listener.parent.preferenceActivity.checkForUpdatesPreference.setEnabled(true);
        }
    }
}
