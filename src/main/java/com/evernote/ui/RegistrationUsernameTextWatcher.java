/*
 * Watches the username field. After every edit it clears the field's hint state, drops the
 * usernameTaken flag and schedules usernameCheckRunnable to run one second after the last edit.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.food.R;

/** Hides the username hints on every edit and checks the name once typing pauses. */
final class RegistrationUsernameTextWatcher implements TextWatcher
{
	private final RegistrationFragment fragment;

	RegistrationUsernameTextWatcher(final RegistrationFragment f) {
		fragment = f;
	}

	public final void afterTextChanged(final Editable s) {
		RegistrationFragment.access$1700(fragment, R.id.username);
		// The earlier availability result belongs to the old text, so it is reset before the new
		// check runs.
		fragment.usernameTaken = false;
		fragment.handler.removeCallbacks(fragment.usernameCheckRunnable);
		fragment.handler.postDelayed(fragment.usernameCheckRunnable, 1000);
	}

	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
