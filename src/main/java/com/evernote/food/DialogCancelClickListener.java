/*
 * Handles the negative button of SyncAndRun's progress dialog. Cancelling the dialog fires its
 * cancel listener, which SyncAndRun sets to a SyncCancelListener.
 */
package com.evernote.food;

import android.content.DialogInterface;

/**
 * Listener for cancelling the dialog
 *
 */
final class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final SyncAndRun syncAndRun;

    DialogCancelClickListener(SyncAndRun syncAndRun) {
        this.syncAndRun = syncAndRun;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
