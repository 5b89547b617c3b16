package com.evernote.food;

/**
 * Runnable that finishes the splash screen and does the animation
 * 
 */
final class SplashFinishRunnable implements Runnable {
    final SplashActivity activity;

    SplashFinishRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A late run after the activity is destroyed does nothing.
        if (!activity.destroyed) {
            activity.finish();
            // Must follow finish() so the fade applies to this exit.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
