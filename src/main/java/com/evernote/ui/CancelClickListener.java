package com.evernote.ui;

import android.view.View;

/**
 * Closes the rating prompt without changing the rating status.
 */
final class CancelClickListener implements View.OnClickListener {

	private final RateAppActivity activity;

	/**
	 * @param rateAppActivity the activity showing the rating prompt
	 */
	CancelClickListener(final RateAppActivity rateAppActivity) {
		activity = rateAppActivity;
	}

	public void onClick(final View v) {
		// Writes no rating status and skips access$1700; the activity just closes.
		activity.finish();
	}
}
