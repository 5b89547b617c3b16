/*
 * Same step as RestoreSearchRunnable: SearchCloser.reopen, which does nothing without an options
 * menu or a visible search item.
 */
package com.evernote.food;

/** Reopens the search box (after a restore, or a menu rebuilt while searching). */
final class SearchMenuRunnable implements Runnable {
    final SlidingMainActivity activity;

    SearchMenuRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SearchCloser.reopen(activity);
    }
}
