/*
 * Logs in with the username and password given at construction. onPreExecute marks the auth
 * manager ready on the main thread, and doInBackground calls login2 off it. onPostExecute passes
 * the result to handleLoginStatus3 unless the fragment is finished or detached, or the task was
 * cancelled.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.LoginResult;

/** Signs in with the new account's credentials. */
final class RegistrationLoginTask extends AsyncTask<Object, Void, LoginResult>
{
	private final RegistrationFragment fragment;
	private final String username;
	private final String password;

	RegistrationLoginTask(final RegistrationFragment f, final String user, final String pass) {
		fragment = f;
		username = user;
		password = pass;
	}

	protected final void onPreExecute() {
		fragment.authManager.setReady(true);
	}

	protected final LoginResult doInBackground(final Object... params) {
		return fragment.bootstrapManager.login2(username, password);
	}

	protected final void onPostExecute(final LoginResult result) {
		if (fragment.finished || fragment.activity == null || isCancelled()) {
			return;
		}
		fragment.handleLoginStatus3(result);
	}
}
