/*
 * Runnable whose run does nothing but call the activity's logOut.
 */
package com.evernote.food;

/** Yes on the sign-out confirmation. */
final class LogoutConfirmListener implements Runnable {
    final SlidingMainActivity activity;

    LogoutConfirmListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.logOut();
    }
}
