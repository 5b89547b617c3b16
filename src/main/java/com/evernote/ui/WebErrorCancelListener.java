/*
 * On cancel of the error dialog, removes dialog 2, which NativeLinkWebViewClient shows after a
 * load error, and then finishes the WebActivity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class WebErrorCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final WebActivity activity;

    WebErrorCancelListener(WebActivity webactivity)
    {
        activity = webactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.removeDialog(2);
        activity.finish();
    }
}
