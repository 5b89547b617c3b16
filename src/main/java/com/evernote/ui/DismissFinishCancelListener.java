/*
 * On cancel, dismisses the stored dialog first and then finishes the activity, but only when
 * finishActivity was true at construction.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissFinishCancelListener implements DialogInterface.OnCancelListener {
    final BetterActivity activity;
    final AlertDialog dialog;
    final boolean finishActivity;

    DismissFinishCancelListener(BetterActivity activity, AlertDialog dialog, boolean finishActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void onCancel(DialogInterface dlog) {
        dialog.dismiss();
        if (finishActivity) {
            activity.finish();
        }
    }
}
