/*
 * Calls performLogout on the held AuthenticationActivity each time it runs, on whichever thread
 * runs it.
 */
package com.evernote.ui;

final class AuthRetryRunnable
    implements Runnable
{

    final AuthenticationActivity activity;

    AuthRetryRunnable(AuthenticationActivity authenticationActivity)
    {
        activity = authenticationActivity;
    }

    @Override
    public final void run()
    {
        activity.performLogout();
    }
}
