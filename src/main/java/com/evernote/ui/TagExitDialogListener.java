/*
 * Dismisses the dialog, then sends message 1 to activity.handler, the code on which TagEditHandler
 * finishes the activity, so finishing waits its turn in the handler queue.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class TagExitDialogListener
    implements android.content.DialogInterface.OnClickListener
{

  final TagEditActivity activity;

    TagExitDialogListener(TagEditActivity tagEditActivity)
    {
        activity = tagEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        activity.handler.sendEmptyMessage(1);
    }
}
