/*
 * Runnable that only schedules a new measure and layout pass of the activity's fragmentContainer;
 * it changes no sizes itself.
 */
package com.evernote.food;

/** Lays the resized fragment container out again. */
final class PostLayoutRunnable implements Runnable {
    final SlidingMainActivity activity;

    PostLayoutRunnable(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.fragmentContainer.requestLayout();
    }
}
