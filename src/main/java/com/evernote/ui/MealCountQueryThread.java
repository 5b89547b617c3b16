package com.evernote.ui;

import android.content.Context;
import android.util.Log;

import com.evernote.client.session.LoginInfo;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.food.dao.MealDatabase;

import java.util.List;

/**
 * Queries the user's meals off the UI thread and hands them to RateAppActivity.
 */
final class MealCountQueryThread extends Thread {

	/**
	 * The account whose meals are queried.
	 */
	final LoginInfo account;

	/**
	 * Context passed on to RateAppActivity.
	 */
	final Context context;

	/**
	 * @param account the account whose meals are queried
	 * @param context passed on to RateAppActivity
	 */
	MealCountQueryThread(final LoginInfo account, final Context context) {
		super();
		this.account = account;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			// Runs on this thread, away from the UI thread; the cast requires the account's DAO to
			// be a MealDatabase.
			final List mealList = ((MealDatabase) AndroidClientDaoProvider.forAccount(account)).getTagDao2().listRecentMeals();
			// Receives the meal list from this background thread, not from the UI thread.
			RateAppActivity.showRatingIfEnoughMeals(context, mealList);
		} catch (final Exception e) {
			// Any failure, including a failed cast, is only logged and no rating prompt is shown.
			Log.e("RateAppActivity", "Error querying for meal count", e);
		}
	}
}
