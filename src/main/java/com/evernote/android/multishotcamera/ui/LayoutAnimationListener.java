package com.evernote.android.multishotcamera.ui;

import android.view.animation.Animation;

final class LayoutAnimationListener implements Animation.AnimationListener {
    private final RotateLayout layout;

    LayoutAnimationListener(RotateLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        layout.animating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
