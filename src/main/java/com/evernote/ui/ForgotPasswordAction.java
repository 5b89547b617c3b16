/*
 * Dialog button action that sends the login activity to the reset-password screen through its
 * navigation tag.
 */
package com.evernote.ui;

final class ForgotPasswordAction
    implements Runnable
{

    final LoginFragment fragment;

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        fragment.activity.navigateTo(LoginActivity.resetPasswordTag);
    }

    ForgotPasswordAction(LoginFragment frag)
    {
        fragment = frag;
    }
}
