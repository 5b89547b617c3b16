package com.evernote.food;

/**
 * Runnable for posting an update to account information.
 *
 */
final class AccountInfoPostRunnable implements Runnable {

    final AccountInfoRefreshRunnable parent;

    AccountInfoPostRunnable(AccountInfoRefreshRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Runs through the activity's handler after the refresh attempt.
        parent.preferenceActivity.updateAccountSummary();
    }

}
