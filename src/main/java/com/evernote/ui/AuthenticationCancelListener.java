/*
 * When the dialog is cancelled, this removes dialog 2 from the activity and then hands control to
 * the activity's static cancellation handler, in that order.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class AuthenticationCancelListener
    implements DialogInterface.OnCancelListener
{
    AuthenticationCancelListener(AuthenticationActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.removeDialog(2);
        AuthenticationActivity.handleAuthenticationCanceled(activity);
    }

    final AuthenticationActivity activity;
}
