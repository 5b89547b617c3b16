/*
 * Handles cancellation of the sync progress dialog. It clears the dialog and both pending actions
 * on SyncAndRun, then runs the saved cancel action. A SyncResultRunnable that arrives later finds
 * no dialog and does nothing.
 */
package com.evernote.food;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Listener for cancelling the sync process by the user
 *
 */
final class SyncCancelListener implements DialogInterface.OnCancelListener {
    final SyncAndRun syncAndRun;

    SyncCancelListener(SyncAndRun syncAndRun) {
        this.syncAndRun = syncAndRun;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Log.d("SyncAndRun", "Sync progress dialog cancelled");
        syncAndRun.progressDialog = null;
        Runnable action = syncAndRun.cancelAction;
        syncAndRun.cancelAction = null;
        syncAndRun.onSuccess = null;
        if (action != null) {
            action.run();
        }
    }
}
