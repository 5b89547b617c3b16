/*
 * Watches the password field. After every edit it clears the password field's hint state and
 * schedules finishRunnable to run one second after the last edit.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.food.R;

/** Hides the password hints on every edit and validates once typing pauses. */
final class RegistrationPasswordTextWatcher implements TextWatcher
{
	private final RegistrationFragment fragment;

	RegistrationPasswordTextWatcher(final RegistrationFragment f) {
		fragment = f;
	}

	public final void afterTextChanged(final Editable s) {
		RegistrationFragment.access$1700(fragment, R.id.password);
		// Cancelling the pending run before posting keeps only one scheduled: edits at 0 ms and
		// 400 ms give one run at 1400 ms.
		fragment.handler.removeCallbacks(fragment.finishRunnable);
		fragment.handler.postDelayed(fragment.finishRunnable, 1000);
	}

	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
