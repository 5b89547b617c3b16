/*
 * Finishes the EmailActivity whenever the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final EmailActivity activity;

    CancelFinishListener(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.finish();
    }
}
