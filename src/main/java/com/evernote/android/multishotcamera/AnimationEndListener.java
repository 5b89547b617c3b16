/*
 * Listens for the end of panel animations on MultiShotCameraActivity and hides the matching panel,
 * while start and repeat events are ignored. The activity instance is fixed when the listener is
 * built.
 */
package com.evernote.android.multishotcamera;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements android.view.animation.Animation.AnimationListener {
    final MultiShotCameraActivity activity;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    AnimationEndListener(MultiShotCameraActivity a1) {
        this.activity = a1;
    }

    // hides the view once its hide animation has finished (8 = View.GONE)
    @Override
    public final void onAnimationEnd(Animation animation) {
        // Matching is by reference, so only the activity's own fadeOutAnimation and
        // slideOutAnimation objects hide a panel, and any other animation is ignored.
        if (animation == activity.fadeOutAnimation) {
            activity.leftPanel.setVisibility(View.GONE);
        } else if (animation == activity.slideOutAnimation) {
            activity.rightPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
