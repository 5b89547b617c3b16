/*
 * Cancel handler for dialog 2 of FacebookTimelineActivity that discards the managed dialog and
 * then finishes the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FacebookCancelFinishListener implements
        DialogInterface.OnCancelListener {
    final FacebookTimelineActivity activity;

    FacebookCancelFinishListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.removeDialog(2);
        activity.finish();
    }
}
