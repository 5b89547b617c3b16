package com.evernote.food;

import android.util.Log;
import android.view.View;

import com.evernote.ui.SwipeCallback;

/**
 * Listener for swapping pages on the tutorial screen.
 *
 */
final class TutorialPageListener implements SwipeCallback {
    final TutorialFragment tutorial;

    TutorialPageListener(TutorialFragment tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public final void onPageChanged(int oldPage, int newPage) {
        Log.d("TutorialFragment", "onPageChaged oldPage=" + oldPage + " newPage=" + newPage);
    }

    @Override
    public final void onSwipeEnd(int page) {
        // Restores the arrows hidden in onSwipeStart. With a single page, the first branch wins,
        // so auto-close never runs.
        if (page == 0) {
            // First page, no left yet
            tutorial.arrowRight.setVisibility(View.VISIBLE);
        } else if (page == tutorial.gallery.getPageCount() - 1) {
            // Last page no right arrow
            tutorial.arrowLeft.setVisibility(View.VISIBLE);
            // Auto dismiss tutorial after a brief delay on last page
            Runnable runnable = new TutorialCloseRunnable(this);
            // Closes the tutorial 4000 ms after a swipe ends on the last page. The post is queued
            // again on every such swipe.
            tutorial.handler.postDelayed(runnable, 4000);
        } else {
            // Middle page, both arrows
            tutorial.arrowRight.setVisibility(View.VISIBLE);
            tutorial.arrowLeft.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSwipeStart() {
        // Hide arrows when touching the gallery
        tutorial.arrowRight.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the arrows' layout space, so nothing shifts during a swipe.
        tutorial.arrowLeft.setVisibility(View.INVISIBLE);
    }
}
