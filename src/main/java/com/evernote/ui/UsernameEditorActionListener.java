/*
 * Moves focus to the password field when the keyboard's next action fires in the username field.
 * Returning false leaves the action unconsumed, so default handling still runs.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class UsernameEditorActionListener
    implements TextView.OnEditorActionListener
{

	final LoginFragment fragment;

    UsernameEditorActionListener(LoginFragment frag)
    {
        fragment = frag;
    }

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            fragment.passwordField.requestFocus();
        }
        return false;
	}
}
