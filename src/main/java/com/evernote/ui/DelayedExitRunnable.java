/*
 * When run, sends the registration fragment's host activity to the login tag, and does nothing if
 * that activity reference is null.
 */
package com.evernote.ui;

/** OK of dialog 64 (registered but not signed in): go to the sign-in screen. */
final class DelayedExitRunnable implements Runnable
{
	private final RegistrationFragment fragment;

	DelayedExitRunnable(final RegistrationFragment f) {
		fragment = f;
	}

	public final void run() {
		if (fragment.activity != null) {
			fragment.activity.navigateTo(LoginActivity.loginTag);
		}
	}
}
