/*
 * Lets an editor action on an AuthenticationActivity field call dismissAllDialogs, the same call
 * the sign-in button makes through AuthButtonClickListener.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.widget.TextView;

final class AuthEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{
    final AuthenticationActivity activity;

    private AuthEditorActionListener(AuthenticationActivity authenticationActivity)
    {
        activity = authenticationActivity;
    }
    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    AuthEditorActionListener(AuthenticationActivity authenticationActivity,byte ignored)
    {
        this(authenticationActivity);
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only action id 6 acts; the key event itself is never consulted.
        if (actionId == 6)
            activity.dismissAllDialogs();
        // False is returned even after the dialogs were dismissed, so the action is reported as
        // unhandled.
        return false;
    }
}
