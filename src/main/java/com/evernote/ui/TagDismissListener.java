/*
 * Dialog button handler that only dismisses its dialog; neither the held activity nor the button
 * id is used.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class TagDismissListener
    implements android.content.DialogInterface.OnClickListener
{
  final TagEditActivity activity;

    TagDismissListener(TagEditActivity tagEditActivity)
    {
        activity = tagEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
