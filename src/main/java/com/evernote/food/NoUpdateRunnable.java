/*
 * Shows the no-updates summary on the settings activity's check-for-updates preference and enables
 * it again. Both steps are skipped once the activity is destroyed.
 */
package com.evernote.food;

/**
 * Runnable for showing when no updates are available
 *
 */
final class NoUpdateRunnable implements Runnable {
    final SettingsUpdateCheckListener listener;

    NoUpdateRunnable(SettingsUpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (!listener.parent.preferenceActivity.destroyed) {
            listener.parent.preferenceActivity.checkForUpdatesPreference.setSummary(R.string.no_updates);
            listener.parent.preferenceActivity.checkForUpdatesPreference.setEnabled(true);
        }
    }
}
