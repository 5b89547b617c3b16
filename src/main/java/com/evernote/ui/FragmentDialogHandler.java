/*
 * Does the same work as ActivityDialogHandler for a fragment activity. A message with what 1
 * rebuilds and shows the dialog with id arg1, and what 2 dismisses it. Nothing happens once the
 * activity is destroyed or finishing. The activity's dialogs map records the dialogs shown this
 * way.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

final class FragmentDialogHandler extends Handler {
    final BetterFragmentActivity activity;

    FragmentDialogHandler(BetterFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.destroyed || activity.isFinishing()) {
            BetterFragmentActivity.logger.a("mParentHandler - returning");
            return;
        }
        Dialog dialog;
        switch (msg.what) {
            // 1: (re)show the dialog with id arg1
            case 1:
                // A showing dialog under the same id is dismissed and removed before the new one
                // is built, so the id maps to at most one visible dialog.
                dialog = (Dialog) activity.dialogs.get(msg.arg1);
                if (dialog != null && dialog.isShowing()) {
                    BetterFragmentActivity.logger.a("mParentHandler - remove dialog: " + dialog);
                    dialog.dismiss();
                    activity.dialogs.remove(Integer.valueOf(msg.arg1));
                }
                dialog = activity.buildDialog(msg.arg1);
                // When buildDialog returns null, nothing is shown and the map gets no entry.
                if (dialog != null) {
                    BetterFragmentActivity.logger.a("mParentHandler - showing dialog: " + dialog);
                    dialog.show();
                    activity.dialogs.put(msg.arg1, dialog);
                    return;
                }
                return;
            // 2: dismiss the dialog with id arg1
            case 2:
                dialog = (Dialog) activity.dialogs.get(msg.arg1);
                // Only a showing dialog is dismissed and removed; a missing or hidden one leaves
                // the map unchanged.
                if (dialog != null && dialog.isShowing()) {
                    BetterFragmentActivity.logger.a("mParentHandler - remove dialog: " + dialog);
                    dialog.dismiss();
                    activity.dialogs.remove(Integer.valueOf(msg.arg1));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
