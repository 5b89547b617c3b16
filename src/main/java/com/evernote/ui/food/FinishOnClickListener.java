/*
 * Finishes the held activity when any button of the dialog is pressed, because the button index is
 * ignored.
 */
package com.evernote.ui.food;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    FinishOnClickListener(Activity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
