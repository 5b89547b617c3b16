/*
 * Implements Animation.AnimationListener for a MenuDrawerFragment; none of its three callbacks
 * does any work.
 */
package com.evernote.food;

import android.view.animation.Animation;

/** The old reel picture faded out: the next one is prepared. */
final class FadeOutListener implements Animation.AnimationListener {
    final MenuDrawerFragment fragment;

    FadeOutListener(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }
}
