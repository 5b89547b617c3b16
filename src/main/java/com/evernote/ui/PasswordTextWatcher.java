/*
 * Recomputes the fragment's input-valid flag after each password edit. The flag is true only when
 * the password has 6 to 64 characters and the current username has 1 to 255. For example, a
 * 5-character password clears the flag without reading the username.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class PasswordTextWatcher
		implements TextWatcher {
	public PasswordTextWatcher(LoginFragment frag)
	{
		fragment = frag;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		int passwordLength = s.length();

		if ((passwordLength < 6) || (passwordLength > 64)) {
			LoginFragment.updateInputValid(fragment, false);
			return;
		}

		int usernameLength = fragment.usernameField.getText().toString().length();

		if ((usernameLength <= 0) || (usernameLength > 255))
			LoginFragment.updateInputValid(fragment, false);
		else
			LoginFragment.updateInputValid(fragment, true);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	final LoginFragment fragment;
}
