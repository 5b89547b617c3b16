/*
 * Decides when to ask for a store rating and shows the request as its own activity.
 * showRatingDialog checks the stored status, a fourteen-day gap since the last request, a store
 * rate intent and a logged-in account. It then either counts the given meals through
 * showRatingIfEnoughMeals or starts MealCountQueryThread. Showing the activity records status 1
 * and the current time in the default shared preferences, and a static flag keeps a second
 * instance from showing while one is open.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;
import com.evernote.food.dao.Meal;
import com.evernote.util.AppRegistry;
import com.evernote.util.MarketUtils;

import java.util.Iterator;
import java.util.List;

public class RateAppActivity extends Activity {

    /**
     * Guard for the whole process; it is set when the request appears and reset by the back key or
     * clearPromptShown.
     */
    static boolean ratingPromptShown = false;

    protected TextView messageView = null;

    protected Button positiveButton = null;

    protected Button negativeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate launch while the request is open finishes at once without writing
        // preferences.
        if (ratingPromptShown) {
            finish();
        } else {
            ratingPromptShown = true;

            setContentView(R.layout.rate_app_layout);
            // Status and time are written as soon as the request appears, before any answer, so
            // the fourteen-day gap starts now.
            setRatingStatus(this, RatingRequested);
            setRatingTimestamp(this);
            messageView = (TextView) findViewById(R.id.message_1);
            // Taps outside the dialog area go to DismissClickListener.
            findViewById(R.id.other_area).setOnClickListener(new DismissClickListener(this));
            positiveButton = (Button) findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(new RateClickListener(this));
            negativeButton = (Button) findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new NoThanksClickListener(this));
        }
    }

    final void showMarketUnavailable() {
        // Status 2 fails the > 1 check in showRatingDialog, so no further prompt is offered.
        setRatingStatus(this, MarketFailed);
        // Turns the request into a notice: the rate button is hidden and the other button becomes
        // an OK that runs CancelClickListener.
        this.setTitle(R.string.sorry);
        messageView.setText(R.string.market_not_available_to_rate);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setText(R.string.ok);
        negativeButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * 86400000 milliseconds is one day, so this is 1209600000 milliseconds.
     */
    private final static long FOURTEEN_DAYS_IN_MILLIS = 86400000L * 14L;

    private final static String TAG = "RateAppActivity";

    public static void showRatingDialog(final Context context, List meals) {
        Log.d(TAG, "showRatingDialog()");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Status 0 (never asked) and 1 (asked) go on to the checks below; 2 or higher stops here.
        int ratingPreference = sp.getInt(RateAppActivity.AppRatingStatusName, 0);

        if (ratingPreference > 1) {
            Log.d(TAG, "showRatingDialog() - returning false because of rating status of: "
                    + ratingPreference);
        } else {
            long now = System.currentTimeMillis();
            long lastShown = sp.getLong(RateAppActivity.AppRatingTimestampName, 0L);

            // Example: last shown on day 0, a call on day 13 returns here, while from exactly day
            // 14 on it proceeds. A missing timestamp reads as 0, so the gap check passes.
            if (lastShown + FOURTEEN_DAYS_IN_MILLIS > now) {
                Log.d(TAG,
                        "showRatingDialog() - returning false because it is too soon since"
                                + "last show.");
                Log.d(TAG, "showRatingDialog() - now=" + now + " last=" + lastShown);
            } else if (MarketUtils.getRateIntent(context, AppRegistry.FOOD) == null) {
                Log.d(TAG, "showRatingDialog(), URI not found");
            } else {
                AccountInfo ai = AccountManager2.getInstance().getCurrentAccount();


                if (ai == null) {
                    Log.e(TAG, "AccountInfo is null!");
                    return;
                }

                LoginInfo li = ai.getLoginInfo();
                if (li == null) {
                    Log.e(TAG, "LoginInfo is null!");
                    return;
                }
                
                // A caller that already holds the meals gets them checked right away; otherwise
                // MealCountQueryThread is started with the login info and context.
                if (meals != null) {
                    showRatingIfEnoughMeals(context, meals);
                } else {
                    new MealCountQueryThread(li, context).start();
                }
            }
        }
    }

    /**
     * Starts the rating prompt when there are at least five meals and at most one of them is not
     * clean.
     * 
     * @param context from the calling activity
     */
    static void showRatingIfEnoughMeals(final Context context, List meals) {
        // Needs at least five meals, and at most one of them may be unsynced or not CLEAN.
        if (meals == null) {
            Log.d(TAG, "showRatingIfEnoughMeals() - returning because meals is null");
        } else {
            int numOfMeals = meals.size();
            Log.d(TAG, "showRatingDialog() - numOfMeals=" + numOfMeals);

            if (numOfMeals < 5) {
                Log.d(TAG, "showRatingIfEnoughMeals() - returning because of only " + numOfMeals
                        + " meals");
            } else {
                int dirtyCount = 0;
                Iterator iterator = meals.iterator();
                while (iterator.hasNext()) {
                    final Meal meal = (Meal) iterator.next();
                    // A meal counts as dirty if it is unsynced or its state is anything but CLEAN.
                    // Example: six meals with one unsynced give a count of 1 and the request is
                    // shown; two unsynced give 2 and it is not.
                    if(!meal.isSynced() || meal.getDirtyState() != DirtyState.CLEAN) {
                        dirtyCount++;
                    }
                }
                if (dirtyCount > 1) {
                    Log.d(TAG, "showRatingIfEnoughMeals() - returning because of " + dirtyCount
                            + " dirty meals");
                } else {
                    Log.d(TAG, "showRatingDialog() - showRatings dialog ============");
                    final Intent rateAppDialog = new Intent();
                    rateAppDialog.setClass(context, RateAppActivity.class);
                    // The request activity is started from the same Context the caller passed in.
                    context.startActivity(rateAppDialog);
                }
            }
        }
    }

    // Rating status preferences
    public static final String AppRatingStatusName = "AppRatingStatus";

    public static final String AppRatingTimestampName = "AppRatingTimestamp";

    /**
     * Status values stored under AppRatingStatusName; showRatingDialog stops at any value above 1.
     */
    public static final int RatingRequested = 1;

    public static final int MarketFailed = 2;

    /**
     * Given a rating status, saves it to sharedPreferences. The sharedPreferences hold record of
     * whether the app has been requested to be rated or not
     * 
     * @param newRating
     */
    static void setRatingStatus(Context context, int newRating) {
        SharedPreferences gsp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread; its success result is not checked.
        gsp.edit().putInt(AppRatingStatusName, newRating).commit();
        Log.d(TAG, "Set Rating Preference to: " + newRating);
    }

    public static void setRatingTimestamp(Context context) {
        SharedPreferences gsp = PreferenceManager.getDefaultSharedPreferences(context);
        gsp.edit().putLong(AppRatingTimestampName, System.currentTimeMillis()).commit();
        Log.d(TAG, "Set Rating Timestamp to now");
    }

    // The answered prompt releases the guard (decompiled callers named it access$1700).
    static void clearPromptShown() {
        // Lets the next onCreate show the request again.
        ratingPromptShown = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key releases the guard; super still handles every key, so back also
        // finishes the activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ratingPromptShown = false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
