/*
 * Runnable whose run does nothing, used as the second-button action of dialog 44.
 */
package com.evernote.ui;

final class NoOpRunnable
    implements Runnable
{

    final LoginFragment fragment;

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {

    }

    NoOpRunnable(LoginFragment frag)
    {
        fragment = frag;
    }
}
