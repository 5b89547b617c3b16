/*
 * Click handler that clears the prompt-shown record on RateAppActivity and then closes the
 * activity without setting a rating status.
 */
package com.evernote.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	private final RateAppActivity activity;

	DismissClickListener(final RateAppActivity rateAppActivity) {
		activity = rateAppActivity;
	}

	public final void onClick(final View v) {
		RateAppActivity.clearPromptShown();
		activity.finish();
	}
}
