/*
 * Stores only the activity. Each run calls removeRecipeClassification on it, with no check of its
 * state.
 */
package com.evernote.food.recipes;

/** Clip details: Yes of the confirmation runs ClipDetailsActivity.removeRecipeClassification(). */
final class NotRecipeConfirmListener implements Runnable {

    private final ClipDetailsActivity activity;

    NotRecipeConfirmListener(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeRecipeClassification();
    }
}
