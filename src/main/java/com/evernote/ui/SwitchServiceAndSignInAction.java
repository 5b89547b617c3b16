/*
 * Dialog action that switches to the other service profile and then retries sign-in with the
 * credentials still in the fields.
 */
package com.evernote.ui;

final class SwitchServiceAndSignInAction
    implements Runnable
{

    final LoginFragment fragment;

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        fragment.switchService();
        fragment.signIn();
    }

    SwitchServiceAndSignInAction(LoginFragment frag)
    {
        fragment = frag;
    }
}
