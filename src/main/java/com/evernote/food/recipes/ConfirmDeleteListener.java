/*
 * Runs ViewRecipeFragment.deleteRecipe() when run, and holds only the fragment reference.
 */
package com.evernote.food.recipes;

/** Recipe view: Yes of the confirmation runs ViewRecipeFragment.deleteRecipe(). */
final class ConfirmDeleteListener implements Runnable {

    private final ViewRecipeFragment fragment;

    ConfirmDeleteListener(ViewRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.deleteRecipe();
    }
}
