/*
 * Refreshes parts of the meal screen unless the activity is cleaned up. With refreshViews set it
 * redraws the date and time views. With reloadMeal set it applies the latitude and longitude from
 * the meal's metadata through setLocation. The two flags act independently.
 */
package com.evernote.food;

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
                // Shows the meal's location (from the photo's EXIF) on the map.
                this.activity.setLocation(this.activity.meal.getMetadata().getLatitude(),
                        this.activity.meal.getMetadata().getLongitude());
            }
        }
    }
}
