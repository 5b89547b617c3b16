package com.evernote.ui;

import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnCancelListener
{
    final ShareWithFacebook activity;

    ShareCancelListener(ShareWithFacebook activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // cancel(true) may interrupt the running task. The activity closes either way.
        activity.facebookTask.cancel(true);
        activity.finish();
    }
}
