/*
 * Watches the email field. After each edit it clears the email field's hint state, runs a further
 * fragment step, and re-posts retryRunnable so that it runs one second after the last edit.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.food.R;

/** Hides the email hints on every edit and validates once typing pauses. */
final class RegistrationEmailTextWatcher implements TextWatcher
{
	private final RegistrationFragment fragment;

	RegistrationEmailTextWatcher(final RegistrationFragment f) {
		fragment = f;
	}

	public final void afterTextChanged(final Editable s) {
		RegistrationFragment.access$1700(fragment, R.id.email);
		RegistrationFragment.access$3900(fragment);
		// Removing the pending run before posting makes quick typing restart the delay: edits at 0
		// ms and 700 ms give a single run at 1700 ms.
		fragment.handler.removeCallbacks(fragment.retryRunnable);
		fragment.handler.postDelayed(fragment.retryRunnable, 1000);
	}

	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
