/*
 * Button handler that dismisses the clicked dialog without touching the EmailActivity, whichever
 * button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final EmailActivity activity;

    DismissDialogListener(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
