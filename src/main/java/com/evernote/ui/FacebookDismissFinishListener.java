/*
 * Button handler for dialog 4 of FacebookTimelineActivity that discards the managed dialog and
 * finishes the activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FacebookDismissFinishListener implements DialogInterface.OnClickListener {
    final FacebookTimelineActivity activity;

    FacebookDismissFinishListener(FacebookTimelineActivity facebooktimelineactivity)
    {
        activity = facebooktimelineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(4);
        activity.finish();
    }
}
