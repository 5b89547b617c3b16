/*
 * Runnable that passes true to its fragment's setOverlayVisible each time it runs. The fragment is
 * fixed at construction, and a null one makes run throw.
 */
package com.evernote.food.recipes;

import android.view.ViewGroup;

/** Takes the recipe view's root out of its parent once the overlay was hidden (setOverlayVisible(false)). */
final class RevealRunnable implements Runnable {

    private final ViewRecipeFragment fragment;

    RevealRunnable(ViewRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setOverlayVisible(true);
    }
}
