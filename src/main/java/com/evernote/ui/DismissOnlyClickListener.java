/*
 * Closes the AlertDialog it was given whichever button is clicked. The dialog passed to onClick is
 * ignored in favour of the stored one.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Button listener that only dismisses the dialog it was built with, whichever button was pressed.
 */
final class DismissOnlyClickListener implements DialogInterface.OnClickListener {
    final BetterFragmentActivity activity;
    final AlertDialog dialog;

    DismissOnlyClickListener(BetterFragmentActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dlog, int which) {
        dialog.dismiss();
    }
}
