/*
 * Button listener that dismisses its stored dialog on any click and, when finishActivity is true,
 * also finishes the activity.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * OK button of BetterSherlockActivity.buildAlertDialog: dismisses, and finishes when asked.
 */
final class AlertOkListener implements DialogInterface.OnClickListener {
    final BetterSherlockActivity activity;
    final AlertDialog dialog;
    final boolean finishActivity;

    AlertOkListener(BetterSherlockActivity activity, AlertDialog dialog, boolean finishActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void onClick(DialogInterface dlog, int which) {
        // Every button routed here behaves the same, because which is never read.
        dialog.dismiss();
        if (finishActivity) {
            activity.finish();
        }
    }
}
