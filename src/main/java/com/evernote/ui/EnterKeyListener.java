/*
 * Key listener for the registration password field that submits the form when the enter key is
 * released.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener
{
	
	private RegistrationFragment fragment;

	EnterKeyListener(final RegistrationFragment r) {
		fragment = r;
	}

	public final boolean onKey(final View view, final int i, final KeyEvent keyEvent) {
		boolean flag;
		// When the "enter" key is released, submit registration
		if ((KeyEvent.KEYCODE_ENTER == i) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
			fragment.submitRegistration();
			flag = true;
		} else {
			flag = false;
		}
		// Returning true consumes only the enter release; key downs and all other keys pass
		// through to the field.
		return flag;
	}
}
