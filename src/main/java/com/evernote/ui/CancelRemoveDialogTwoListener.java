/*
 * When dialog 2 is cancelled, discards it with removeDialog so the next showDialog(2) builds it
 * afresh, and clears errorMessage, leaving the EmailActivity open.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class CancelRemoveDialogTwoListener implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.removeDialog(2);
        activity.errorMessage = null;
    }

    CancelRemoveDialogTwoListener(EmailActivity emailactivity)
    {
        super();
        activity = emailactivity;
    }

    final EmailActivity activity;
}
