/*
 * Ties the registration fragment's error popups to focus. One listener serves all three fields and
 * picks the popup by the focused view's id.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.food.R;

/** Shows a field's error popup (if it has text) only while that field has focus. */
final class FieldFocusListener implements View.OnFocusChangeListener
{
	private final RegistrationFragment fragment;

	FieldFocusListener(final RegistrationFragment f) {
		fragment = f;
	}

	public final void onFocusChange(final View view, final boolean hasFocus) {
		final int id = view.getId();
		// Any id other than email or username falls through to the password popup.
		final TextView popup = id == R.id.email ? fragment.emailPopup
				: id == R.id.username ? fragment.usernamePopup : fragment.passwordPopup;
		popup.setVisibility(hasFocus && !TextUtils.isEmpty(popup.getText()) ? View.VISIBLE : View.GONE);
	}
}
