/*
 * On any button of the error dialog, removes dialog 2, which NativeLinkWebViewClient shows after a
 * load error, and then finishes the WebActivity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class WebErrorClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final WebActivity activity;

    WebErrorClickListener(WebActivity webactivity)
    {
        activity = webactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(2);
        activity.finish();
    }
}
