/*
 * Shows or dismisses the activity's dialogs by id as messages arrive. Each shown dialog is
 * recorded in the activity's dialogs map under its id and removed when dismissed. Messages that
 * arrive after the activity is destroyed or while it is finishing are dropped, so no dialog is
 * built for a dead window.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * BetterSherlockActivity's copy of ActivityDialogHandler: what 1 shows and what 2 dismisses the
 * dialog with id arg1.
 */
final class DialogHandler extends Handler {
    final BetterSherlockActivity activity;

    DialogHandler(BetterSherlockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.destroyed || activity.isFinishing()) {
            Log.d("BetterSherlockActivity", "dialogHandler - returning");
            return;
        }
        Dialog dialog = (Dialog) activity.dialogs.get(msg.arg1);
        switch (msg.what) {
            // A showing dialog with the same id is dismissed and dropped first, so repeating the
            // request replaces it with a freshly built one.
            case 1:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    activity.dialogs.remove(Integer.valueOf(msg.arg1));
                }
                dialog = activity.buildDialog(msg.arg1);
                if (dialog != null) {
                    dialog.show();
                    activity.dialogs.put(msg.arg1, dialog);
                }
                return;
            case 2:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    activity.dialogs.remove(Integer.valueOf(msg.arg1));
                }
                return;
            default:
                return;
        }
    }
}
