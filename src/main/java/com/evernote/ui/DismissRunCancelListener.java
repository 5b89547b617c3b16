/*
 * On cancel, dismisses the stored dialog, then runs the callback only if it is non-null and
 * runCallback is true. With runCallback false, cancelling just closes the dialog and skips the
 * callback.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissRunCancelListener implements DialogInterface.OnCancelListener {
    final BetterFragmentActivity activity;
    final Runnable callback;
    final AlertDialog dialog;
    final boolean runCallback;

    DismissRunCancelListener(BetterFragmentActivity activity, AlertDialog dialog, Runnable callback, boolean runCallback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.runCallback = runCallback;
    }

    @Override
    public final void onCancel(DialogInterface dlog) {
        this.dialog.dismiss();
        if (this.callback != null && this.runCallback) {
            this.callback.run();
        }
    }
}
