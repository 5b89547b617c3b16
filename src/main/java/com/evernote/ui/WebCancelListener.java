/*
 * Finishes the WebActivity when the dialog this listener is attached to is cancelled; the dialog
 * itself is not removed here.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class WebCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
  final WebActivity activity;

    WebCancelListener(WebActivity webactivity)
    {
        activity = webactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.finish();
    }
}
