/*
 * When run, reveals the given view unless the activity is finishing by then, so a run that lands
 * during teardown leaves the view as it was.
 */
package com.evernote.food;

import android.view.View;

/** Shows the onboarding view that onCreate added, once the screen has settled. */
final class PendingViewRunnable implements Runnable {
    final SlidingMainActivity activity;
    final View view;

    PendingViewRunnable(SlidingMainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void run() {
        if (!activity.isFinishing()) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
