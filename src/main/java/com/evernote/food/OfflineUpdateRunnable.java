package com.evernote.food;

/**
 * Runnable for updating the update status when no update mechanism is available.
 *
 */
final class OfflineUpdateRunnable implements Runnable {
    final UpdateCheckRunnable parent;

    OfflineUpdateRunnable(UpdateCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Skipped once the activity is destroyed. Reports "no updates" and re-enables the
        // preference.
        if (!parent.preferenceActivity.destroyed) {
            parent.preferenceActivity.checkForUpdatesPreference.setSummary(R.string.no_updates);
            parent.preferenceActivity.checkForUpdatesPreference.setEnabled(true);
        }
    }
}
