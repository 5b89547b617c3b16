/*
 * Calls requestSearchFocus only when the activity is not finishing and no search is open, so a
 * late run leaves a closing screen or an open search untouched.
 */
package com.evernote.food;

/** Two seconds after a fresh start: the search box gives up the focus it took, so no keyboard shows. */
final class DelayedSearchStart implements Runnable {
    final SlidingMainActivity activity;

    DelayedSearchStart(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (!activity.isFinishing() && !activity.searching) {
            activity.requestSearchFocus();
        }
    }
}
