/*
 * Asks Android to rebuild the meal screen's options menu with invalidateOptionsMenu, but only
 * while the activity has not been cleaned up.
 */
package com.evernote.food;

final class OptionsMenuRefreshRunnable implements Runnable {
    final MealActivity activity;
    
    OptionsMenuRefreshRunnable(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        if (!this.activity.cleanedUp) {
            this.activity.invalidateOptionsMenu();
        }
    }
}
