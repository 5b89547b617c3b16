/*
 * Button handler for an EmailActivity dialog that dismisses the dialog and then finishes the
 * activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final EmailActivity activity;

    DismissAndFinishListener(EmailActivity emailactivity)
    {
        activity = emailactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        activity.finish();
    }
}
