/*
 * Checks the fragment's email through access$2100 and passes the result, with the email field id,
 * to access$1800. On failure it also fills the email popup, which becomes visible only if the
 * field has focus.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

final class EmailValidationRunnable implements Runnable
{
	private final RegistrationFragment fragment;

	EmailValidationRunnable(final RegistrationFragment f) {
		fragment = f;
	}

	public final void run() {
		final boolean valid = RegistrationFragment.access$2100(fragment, fragment.getEmail());
		RegistrationFragment.access$1800(fragment, R.id.email, valid);
		if (!valid) {
			fragment.emailPopup.setText(fragment.validationMessage);
			if (fragment.emailField.hasFocus()) {
				fragment.emailPopup.setVisibility(View.VISIBLE);
			}
		}
	}
}
