/*
 * Refreshes the meal screen's options menu by running an OptionsMenuRefreshRunnable directly on
 * the calling thread. It does not post the runnable.
 */
package com.evernote.food;

final class ActivityUpdateRunnable implements Runnable {
    final MealActivity activity;
    
    ActivityUpdateRunnable(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        new OptionsMenuRefreshRunnable(this.activity).run();
    }
}
