package com.evernote.food;

/**
 * Posted refresh of the date and time views; does nothing once the activity has been cleaned up.
 */
final class ViewRefreshRunnable implements Runnable {
    final MealActivity activity;
    final boolean refreshViews;
    final boolean reloadMeal;
    
    ViewRefreshRunnable(MealActivity activity2, boolean refreshViews2, boolean reloadMeal2) {
        this.activity = activity2;
        this.refreshViews = refreshViews2;
        this.reloadMeal = reloadMeal2;
    }
    
    @Override
    public final void run() {
        if (!this.activity.cleanedUp) {
            if (this.refreshViews) {
                this.activity.refreshDateTimeViews();
            }
            if (this.reloadMeal) {
                // Resets the activity's time from the meal's stored date and time.
                this.activity.setTime(this.activity.meal.getMealTime().getDate(),
                        this.activity.meal.getMealTime().getTime());
            }
        }
    }
}
