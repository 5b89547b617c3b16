package com.evernote.ui;

/**
 * Switches the login activity from registration to the sign-in screen.
 */
final class SignInRunnable implements Runnable
{
	
	private RegistrationFragment fragment;

	SignInRunnable(final RegistrationFragment r) {
		fragment = r;
	}

	public final void run() {
		// doNothing returns at once; switching to the sign-in screen is the only effect.
		RegistrationFragment.doNothing();
		fragment.activity.navigateTo(LoginActivity.loginTag);
	}
}
