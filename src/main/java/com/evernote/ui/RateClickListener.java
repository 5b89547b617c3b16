/*
 * Click handler that opens the market rating page for the app, records rating status 3, clears the
 * prompt-shown record and closes the activity.
 */
package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.evernote.util.AppRegistry;
import com.evernote.util.MarketUtils;

/**
 * Opens the market to rate the app.
 */
final class RateClickListener implements View.OnClickListener {

	private final RateAppActivity activity;

	/**
	 * @param rateAppActivity the activity showing the rating prompt
	 */
	RateClickListener(final RateAppActivity rateAppActivity) {
		activity = rateAppActivity;
	}

	public void onClick(final View v) {
		try {
			// If no activity can handle this intent, the catch keeps the prompt open, skips the
			// status update and shows the market-unavailable message.
			final Intent intent = MarketUtils.getRateIntent(activity, AppRegistry.FOOD);
			activity.startActivity(intent);
			RateAppActivity.setRatingStatus(activity, 3);
			RateAppActivity.clearPromptShown();
			activity.finish();
		} catch (final ActivityNotFoundException anfe) {
			Log.e("RateAppActivity", "Couldn't start market", anfe);
			activity.showMarketUnavailable();
		}
	}
}
