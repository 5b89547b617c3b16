/*
 * Validates the registration fragment's current password and marks the password field with the
 * result. On failure it puts the validation message in the popup, and shows the popup only while
 * the password field has focus.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

final class PasswordValidationRunnable implements Runnable
{
	private final RegistrationFragment fragment;

	PasswordValidationRunnable(final RegistrationFragment f) {
		fragment = f;
	}

	public final void run() {
		final boolean valid = RegistrationFragment.access$2500(fragment, fragment.getPassword());
		RegistrationFragment.access$1800(fragment, R.id.password, valid);
		if (!valid) {
			fragment.passwordPopup.setText(fragment.validationMessage);
			if (fragment.passwordField.hasFocus()) {
				fragment.passwordPopup.setVisibility(View.VISIBLE);
			}
		}
	}
}
