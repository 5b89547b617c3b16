/*
 * Finishes the held activity whenever the dialog it is attached to is cancelled, for example by
 * the back key.
 */
package com.evernote.ui.food;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
    final Activity activity;

    FinishOnCancelListener(Activity activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
