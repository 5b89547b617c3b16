package com.evernote.ui;

/**
 * Runs the registration fragment's username check.
 */
final class UsernameCheckRunnable implements Runnable
{
	
	private RegistrationFragment registration;

	UsernameCheckRunnable(final RegistrationFragment f) {
		registration = f;
	}

	/**
	 * checkUsername validates first; the server is asked only for a valid username.
	 */
	public final void run() {
		registration.checkUsername();

	}
}
