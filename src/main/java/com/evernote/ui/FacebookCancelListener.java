/*
 * Cancel handler for dialog 4 of FacebookTimelineActivity: it discards the managed dialog, clears
 * errorMessage and finishes the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FacebookCancelListener implements
        DialogInterface.OnCancelListener {
    final FacebookTimelineActivity activity;

    FacebookCancelListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.removeDialog(4);
        activity.errorMessage = null;
        activity.finish();
    }
}
