package com.evernote.food;

import com.evernote.common.util.AutoUpdater;

/**
 * Runnable that checks for an update in the background and posts the result to the settings screen.
 *
 */
final class CheckUpdateRunnable implements Runnable {
    final UpdateCheckRunnable parent;

    CheckUpdateRunnable(UpdateCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Blocking call on the worker thread. The -1 is passed as it stands.
        boolean updateAvailable = AutoUpdater.checkAutoUpdate(parent.preferenceActivity, -1);
        parent.preferenceActivity.handler.post(new UpdateResultRunnable(this, updateAvailable));
    }
}
