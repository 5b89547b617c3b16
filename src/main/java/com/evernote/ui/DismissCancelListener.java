/*
 * On cancel, for example by Back, dismisses the AlertDialog given at construction rather than the
 * one passed to onCancel.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final BetterFragmentActivity activity;
    final AlertDialog dialog;

    DismissCancelListener(BetterFragmentActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dlog) {
        dialog.dismiss();
    }
}
