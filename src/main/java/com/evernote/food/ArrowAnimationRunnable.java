/*
 * Makes the tutorial's right arrow visible and starts the given animation on it. TutorialFragment
 * posts this with a 1000 ms delay, passing a fade-in.
 */
package com.evernote.food;

import android.view.View;
import android.view.animation.Animation;

/**
 * Runnable to show the first animation on the tutorial screen.
 *
 */
final class ArrowAnimationRunnable implements Runnable {
    final TutorialFragment tutorial;
    final Animation animation;

    ArrowAnimationRunnable(TutorialFragment tutorial, Animation animation) {
        this.tutorial = tutorial;
        this.animation = animation;
    }

    @Override
    public final void run() {
        tutorial.arrowRight.setVisibility(View.VISIBLE);
        tutorial.arrowRight.startAnimation(animation);
    }
}
