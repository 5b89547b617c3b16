/*
 * On any button press, dismisses the stored dialog and then runs the callback if one was given.
 * Unlike the cancel form there is no flag, so a non-null callback runs on every click.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissRunClickListener implements DialogInterface.OnClickListener {
    final BetterFragmentActivity activity;
    final Runnable callback;
    final AlertDialog dialog;

    DismissRunClickListener(BetterFragmentActivity activity, AlertDialog dialog, Runnable callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dlog, int which) {
        this.dialog.dismiss();
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
