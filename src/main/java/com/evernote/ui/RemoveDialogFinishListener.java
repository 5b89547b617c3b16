/*
 * Button handler for dialog 5 of EmailActivity that discards the managed dialog and finishes the
 * activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class RemoveDialogFinishListener implements DialogInterface.OnClickListener {
    final EmailActivity activity;

    RemoveDialogFinishListener(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(5);
        activity.finish();
    }
}
