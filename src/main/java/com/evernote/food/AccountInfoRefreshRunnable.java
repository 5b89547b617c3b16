/*
 * Refreshes the user info of the session that matches the activity's login info. It then posts
 * AccountInfoPostRunnable to the activity's handler so the account summary is updated there.
 */
package com.evernote.food;

import com.evernote.client.session.SessionManager;

/**
 * Runnable used to update the account information.
 *
 */
final class AccountInfoRefreshRunnable implements Runnable {
    final FoodPreferenceActivity preferenceActivity;

    AccountInfoRefreshRunnable(FoodPreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
    }

    @Override
    public final void run() {
        try {
            SessionManager.getInstance().getSession(preferenceActivity.accountInfo.getLoginInfo()).refreshUserInfo();
        } catch (Exception e) {
            FoodPreferenceActivity.logger.d("failed to update account info: " + e);
        }

        // This is posted even when the refresh throws, so the summary is updated in both cases.
        preferenceActivity.handler.post(new AccountInfoPostRunnable(this));
    }

}
