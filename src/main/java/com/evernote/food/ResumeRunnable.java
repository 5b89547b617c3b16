/*
 * Removes from the front of pendingTransactions until it is empty, so transactions commit in the
 * order they were queued, including any added while draining.
 */
package com.evernote.food;

import android.support.v4.app.FragmentTransaction;

/** Commits the fragment transactions that were queued while the activity was not resumed. */
final class ResumeRunnable implements Runnable {
    final SlidingMainActivity activity;

    ResumeRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        while (!activity.pendingTransactions.isEmpty()) {
            ((FragmentTransaction) activity.pendingTransactions.remove(0)).commit();
        }
    }
}
