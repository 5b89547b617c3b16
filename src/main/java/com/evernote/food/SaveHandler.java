/*
 * Running it only sets the activity's mealSaver to null; nothing already started is stopped here.
 */
package com.evernote.food;

/**
 * Cancel action of the save-then-sync for share/email: the meal editor may start another one.
 */
final class SaveHandler implements Runnable {
    final MealActivity activity;

    SaveHandler(MealActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.mealSaver = null;
    }
}
