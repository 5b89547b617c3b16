/*
 * Applies a fixed shown or hidden state to the drawer's image reel when run.
 */
package com.evernote.food;

import android.view.View;

/** Shows or hides the image reel on the UI thread. */
final class VisibilityRunnable implements Runnable {
    final MenuDrawerFragment fragment;
    final boolean visible;

    VisibilityRunnable(MenuDrawerFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    public void run() {
        // Does nothing while the reel view does not exist.
        if (fragment.imageReel != null) {
            // Hiding uses GONE, so the reel gives up its space in the layout.
            fragment.imageReel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
