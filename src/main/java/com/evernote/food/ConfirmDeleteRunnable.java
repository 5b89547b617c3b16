/*
 * Its only action is to call MealActivity.saveAndClose on the activity it was built with.
 */
package com.evernote.food;

/**
 * Runs when the user confirms deleting the meal: marks it inactive, saves and closes.
 */
final class ConfirmDeleteRunnable implements Runnable {
    final MealActivity activity;

    ConfirmDeleteRunnable(MealActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.saveAndClose();
    }
}
