/*
 * Dialog click listener that runs a given action for the positive button and does nothing for any
 * other button.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class AuthConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{
  final AuthenticationActivity activity;
  final Runnable action;

    /**
     * The action is not started on a new thread; it runs on whatever thread delivers the click.
     */
    AuthConfirmClickListener(AuthenticationActivity authenticationActivity, Runnable runnable)
    {
        activity = authenticationActivity;
        action = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        switch (id)
        {
            default:
                return;

            // -1 is BUTTON_POSITIVE. Only that button runs the action. The others do nothing.
            case -1:
                action.run();
                break;
        }
    }
}
