/*
 * Button handler for dialog 2 of FacebookTimelineActivity that discards the managed dialog,
 * keeping the activity and its errorMessage.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FacebookRemoveDialogListener implements
        DialogInterface.OnClickListener {
    final FacebookTimelineActivity activity;

    FacebookRemoveDialogListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(2);
    }
}
