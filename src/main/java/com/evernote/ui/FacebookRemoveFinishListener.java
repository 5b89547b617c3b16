/*
 * Button handler for dialog 2 of FacebookTimelineActivity that discards the managed dialog and
 * finishes the activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FacebookRemoveFinishListener implements
        DialogInterface.OnClickListener {
    final FacebookTimelineActivity activity;

    FacebookRemoveFinishListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(2);
        activity.finish();
    }
}
