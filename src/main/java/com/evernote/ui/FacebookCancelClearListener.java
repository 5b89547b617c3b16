/*
 * Cancel handler for dialog 2 of FacebookTimelineActivity: it discards the managed dialog and
 * clears errorMessage, leaving the activity open.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FacebookCancelClearListener implements
        DialogInterface.OnCancelListener {
    final FacebookTimelineActivity activity;

    FacebookCancelClearListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.removeDialog(2);
        activity.errorMessage = null;
    }
}
