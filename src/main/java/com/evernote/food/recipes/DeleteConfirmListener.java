/*
 * Runs ClipDetailsActivity.deleteRecipe() when run, and holds only the activity reference.
 */
package com.evernote.food.recipes;

/** Clip details: Yes of the confirmation runs ClipDetailsActivity.deleteRecipe(). */
final class DeleteConfirmListener implements Runnable {

    private final ClipDetailsActivity activity;

    DeleteConfirmListener(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteRecipe();
    }
}
