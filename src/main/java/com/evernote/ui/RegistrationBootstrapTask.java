/*
 * Fetches bootstrap info off the main thread. Back on the main thread it removes tracked dialog
 * 61, then either passes the email, username and password to the next step or shows a generic
 * error.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.BootstrapLoginResult;

/** Makes sure the service is reachable, then hands the fields to the captcha step. */
final class RegistrationBootstrapTask extends AsyncTask<Object, Void, BootstrapLoginResult>
{
	private final RegistrationFragment fragment;

	RegistrationBootstrapTask(final RegistrationFragment f) {
		fragment = f;
	}

	protected final BootstrapLoginResult doInBackground(final Object... params) {
		return fragment.bootstrapManager.getBootstrapInfo2();
	}

	protected final void onPostExecute(final BootstrapLoginResult result) {
		// A finished fragment, or one without an activity, gets no UI update, and the dialog is
		// left as it is.
		if (fragment.finished || fragment.activity == null) {
			return;
		}
		fragment.activity.removeTrackedDialog(61);
		if (isCancelled()) {
			return;
		}
		// A null result counts as failure, as does one whose success flag is false.
		if (result != null && result.success) {
			RegistrationFragment.access$2000(fragment, fragment.getEmail(), fragment.getUsername(), fragment.getPassword());
		} else {
			fragment.showError(null);
		}
	}
}
