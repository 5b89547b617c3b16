/*
 * Button handler that discards dialog 2 of EmailActivity, leaving errorMessage and the activity as
 * they are.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class RemoveDialogTwoListener implements DialogInterface.OnClickListener {
    final EmailActivity activity;

    RemoveDialogTwoListener(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(2);
    }
}
