/*
 * When dialog 5 is cancelled, discards that managed dialog, clears the activity's errorMessage and
 * finishes the EmailActivity; RemoveDialogFinishListener does the same for a button click.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class CancelRemoveDialogListener implements
        DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.removeDialog(5);
        activity.errorMessage = null;
        activity.finish();
    }

    CancelRemoveDialogListener(EmailActivity emailactivity)
    {
        super();
        activity = emailactivity;
    }

    final EmailActivity activity;
}
