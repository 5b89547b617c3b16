/*
 * Does the same as BackPressRunnable: it hands its activity to SearchCloser.close.
 */
package com.evernote.food;

/** Back (or Up) while searching: closes the search once the focus has left the box. */
final class HomeSearchRunnable implements Runnable {
    final SlidingMainActivity activity;

    HomeSearchRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SearchCloser.close(activity);
    }
}
