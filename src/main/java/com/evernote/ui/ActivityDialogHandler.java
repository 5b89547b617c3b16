/*
 * Shows and dismisses an activity's dialogs in response to messages posted to this handler, and
 * keeps the activity's dialogs map in step with what is on screen. A message with what 1 rebuilds
 * and shows the dialog whose id is in arg1, what 2 dismisses it, and any other what is ignored.
 * Nothing is done once the activity is destroyed or finishing, so a message delivered late cannot
 * show a dialog over a closed window.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

final class ActivityDialogHandler extends Handler {
    final BetterActivity activity;

    ActivityDialogHandler(BetterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        BetterActivity.logger.a("mParentHandler - msg.what::=" + message.what + " mbIsExited=" + activity.destroyed + " finishing=" + activity.isFinishing());
        if (activity.destroyed || activity.isFinishing()) {
            BetterActivity.logger.a("mParentHandler - returning");
        } else {
            Dialog createdDialog;
            switch (message.what) {
                // 1: (re)show the dialog with id arg1
                case 1:
                    // A dialog already showing under this id is dismissed and dropped first, so
                    // re-showing id arg1 never leaves two copies on screen or a stale entry in the
                    // map.
                    createdDialog = (Dialog) activity.dialogs.get(message.arg1);
                    if (createdDialog != null && createdDialog.isShowing()) {
                        BetterActivity.logger.a("mParentHandler - remove dialog: " + createdDialog);
                        createdDialog.dismiss();
                        activity.dialogs.remove(Integer.valueOf(message.arg1));
                    }
                    // buildDialog may return null; then nothing is shown and this branch adds no
                    // map entry for the id.
                    createdDialog = activity.buildDialog(message.arg1);
                    if (createdDialog == null) {
                        BetterActivity.logger.a("mParentHandler - show dialog, dialog is null");
                        return;
                    }
                    BetterActivity.logger.a("mParentHandler - showing dialog: " + createdDialog);
                    createdDialog.show();
                    // The entry is written only after show(), so this branch records only dialogs
                    // it has actually shown.
                    activity.dialogs.put(message.arg1, createdDialog);
                    return;
                // 2: dismiss the dialog with id arg1
                case 2:
                    createdDialog = (Dialog) activity.dialogs.get(message.arg1);
                    if (createdDialog == null) {
                        BetterActivity.logger.a("mParentHandler - remove dialog, dialog is null");
                        return;
                    } else if (createdDialog.isShowing()) {
                        BetterActivity.logger.a("mParentHandler - remove dialog: " + createdDialog);
                        createdDialog.dismiss();
                        activity.dialogs.remove(Integer.valueOf(message.arg1));
                        return;
                    } else {
                        BetterActivity.logger.a("mParentHandler - remove dialog, dialog is not showing");
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
