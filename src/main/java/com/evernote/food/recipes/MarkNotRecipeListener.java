/*
 * Holds only the fragment, so running it later acts on whatever note the fragment holds at that
 * time.
 */
package com.evernote.food.recipes;

/** Recipe view: Yes of the confirmation runs ViewRecipeFragment.removeRecipeClassification(). */
final class MarkNotRecipeListener implements Runnable {

    private final ViewRecipeFragment fragment;

    MarkNotRecipeListener(ViewRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.removeRecipeClassification();
    }
}
