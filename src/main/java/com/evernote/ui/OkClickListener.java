/*
 * Click handler that, for the view with id ok, opens authentication with the activity's account
 * info and then finishes the activity.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.food.R;

/**
 * Handles the OK button of PasswordExpiredActivity.
 */
final class OkClickListener implements android.view.View.OnClickListener
{
	
	private PasswordExpiredActivity activity;

	OkClickListener(final PasswordExpiredActivity a) {
		activity = a;
	}

	public final void onClick(final View view) {

		// Clicks from any other view id do nothing.
		switch (view.getId()) {
			case R.id.ok:
				activity.openAuthentication(activity.accountInfo);
				activity.finish();
				break;
		}
	}
}
