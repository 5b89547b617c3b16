package com.evernote.ui;

import android.util.Log;
import android.view.View;

/**
 * Handles the option when user presses No Thanks button
 */
final class NoThanksClickListener implements View.OnClickListener {

	private final RateAppActivity activity;

	/**
	 * @param rateAppActivity the activity showing the rating prompt
	 */
	NoThanksClickListener(final RateAppActivity rateAppActivity) {
		activity = rateAppActivity;
	}
	
	public void onClick(final View v) {
		Log.e("RateAppActivity", "User said No Thanks to rating the app");
		// Status 2 is recorded before closing; cancelling writes no status at all.
		RateAppActivity.setRatingStatus(activity, 2);
		RateAppActivity.clearPromptShown();
		activity.finish();
	}
}
