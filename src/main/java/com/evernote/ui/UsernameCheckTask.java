package com.evernote.ui;

import android.os.AsyncTask;
import android.view.View;

import com.evernote.client.auth.UsernameCheckResult;
import com.evernote.food.R;

/** Asks the service whether the username is free and marks the field. */
final class UsernameCheckTask extends AsyncTask<Object, Void, UsernameCheckResult>
{
	private final RegistrationFragment fragment;
	private final String username;

	UsernameCheckTask(final RegistrationFragment f, final String user) {
		fragment = f;
		username = user;
	}

	protected final UsernameCheckResult doInBackground(final Object... params) {
		return fragment.bootstrapManager.checkUsername2(username);
	}

	protected final void onPostExecute(final UsernameCheckResult result) {
		if (fragment.finished || fragment.activity == null || isCancelled() || result == null || !result.success) {
			return;
		}
		fragment.usernameTaken = result.taken;
		RegistrationFragment.access$1800(fragment, R.id.username, !result.taken);
		if (result.taken) {
			fragment.usernamePopup.setText(fragment.getUsernameErrorMessage(result.error));
			if (fragment.usernameField.hasFocus()) {
				fragment.usernamePopup.setVisibility(View.VISIBLE);
			}
		}
	}
}
