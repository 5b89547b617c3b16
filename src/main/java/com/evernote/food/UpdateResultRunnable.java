/*
 * Applies a CheckUpdateRunnable result on the handler's thread. It shows new_update or no_updates
 * as the check-for-updates summary and enables the preference again in both cases.
 */
package com.evernote.food;

/**
 * Runnable used to update on the result of the update task.
 *
 */
final class UpdateResultRunnable implements Runnable {
    final CheckUpdateRunnable parent;
    final boolean updateAvailable;

    UpdateResultRunnable(CheckUpdateRunnable parent, boolean updateAvailable) {
        this.parent = parent;
        this.updateAvailable = updateAvailable;
    }

    @Override
    public final void run() {

        // Skipped entirely once the activity is destroyed, because the background check can finish
        // after the screen has gone.
        if (!parent.parent.preferenceActivity.destroyed) {
            if (updateAvailable) {
                parent.parent.preferenceActivity.checkForUpdatesPreference.setSummary(R.string.new_update);
                parent.parent.preferenceActivity.checkForUpdatesPreference.setEnabled(true);
            } else {
                parent.parent.preferenceActivity.checkForUpdatesPreference.setSummary(R.string.no_updates);
                parent.parent.preferenceActivity.checkForUpdatesPreference.setEnabled(true);
            }
        }
    }
}
