/*
 * Cancel listener that dismisses the dialog it was built with and, when finishActivity is true,
 * also finishes the activity.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Cancel of BetterSherlockActivity.buildAlertDialog: dismisses, and finishes when asked.
 */
final class AlertCancelListener implements DialogInterface.OnCancelListener {
    final BetterSherlockActivity activity;
    final AlertDialog dialog;
    final boolean finishActivity;

    AlertCancelListener(BetterSherlockActivity activity, AlertDialog dialog, boolean finishActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void onCancel(DialogInterface dlog) {
        // Dismisses the stored dialog, not the interface passed in.
        dialog.dismiss();
        if (finishActivity) {
            activity.finish();
        }
    }
}
