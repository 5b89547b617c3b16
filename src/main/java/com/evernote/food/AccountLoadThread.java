/*
 * run only calls AccountManager2.getActiveAccount and discards the result, so the loading happens
 * on this thread rather than the caller's.
 */
package com.evernote.food;

import com.evernote.client.dao2.AccountManager2;

/** Loads the active account off the UI thread. */
final class AccountLoadThread extends Thread {
    final SlidingMainActivity activity;

    AccountLoadThread(SlidingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AccountManager2.getInstance().getActiveAccount();
    }
}
