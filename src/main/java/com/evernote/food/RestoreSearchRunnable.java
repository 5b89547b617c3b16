/*
 * Defers to SearchCloser.reopen, which expands the search item only once the options menu exists
 * and the item is visible.
 */
package com.evernote.food;

/** Reopens the search box (after a restore, or a menu rebuilt while searching). */
final class RestoreSearchRunnable implements Runnable {
    final SlidingMainActivity activity;

    RestoreSearchRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SearchCloser.reopen(activity);
    }
}
