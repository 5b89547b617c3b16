/*
 * Starts the registration fragment's submission whenever the view this listener is set on is
 * clicked.
 */
package com.evernote.ui;

import android.view.View;

final class RegisterClickListener implements View.OnClickListener
{
	private final RegistrationFragment fragment;

	RegisterClickListener(final RegistrationFragment f) {
		fragment = f;
	}

	public final void onClick(final View view) {
		fragment.submitRegistration();
	}
}
