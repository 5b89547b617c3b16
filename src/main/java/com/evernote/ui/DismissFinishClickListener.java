/*
 * Works like the cancel form but for a button press: whichever button is pressed, the stored
 * dialog is dismissed and, if finishActivity is set, the activity finishes.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissFinishClickListener implements DialogInterface.OnClickListener {
    final BetterActivity activity;
    final AlertDialog dialog;
    final boolean finishActivity;

    DismissFinishClickListener(BetterActivity activity, AlertDialog dialog, boolean finishActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void onClick(DialogInterface dlog, int which) {
        dialog.dismiss();
        if (finishActivity) {
            activity.finish();
        }
    }
}
