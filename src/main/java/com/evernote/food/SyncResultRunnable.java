/*
 * Delivers a finished sync on the UI thread. It runs onSuccess or cancelAction exactly once,
 * closes the dialog, and shows the failure toast when the sync failed.
 */
package com.evernote.food;

/**
 * Runnable for for running the result of the sync task
 *
 */
final class SyncResultRunnable implements Runnable {
    final SyncAndRun syncAndRun;
    final boolean success;

    SyncResultRunnable(SyncAndRun syncAndRun, boolean success) {
        this.syncAndRun = syncAndRun;
        this.success = success;
    }

    @Override
    public final void run() {
        if (syncAndRun.progressDialog != null) {
            Runnable action = success ? syncAndRun.onSuccess : syncAndRun.cancelAction;
            // Both actions are cleared before cancel(), because cancelling fires
            // SyncCancelListener, which would otherwise run cancelAction as well.
            syncAndRun.onSuccess = null;
            syncAndRun.cancelAction = null;
            syncAndRun.progressDialog.cancel();
            action.run();
            if (!success) {
                syncAndRun.showToast();
            }
        }
    }
}
