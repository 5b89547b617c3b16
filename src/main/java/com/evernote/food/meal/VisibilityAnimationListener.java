/*
 * Animation listener for one caption show or hide request; it acts only while the gallery
 * adapter's captionAnimator still points to it, so a newer request supersedes it.
 */
package com.evernote.food.meal;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

final class VisibilityAnimationListener implements Animation.AnimationListener {
    final MealGalleryAdapter owner;
    private EditText         editText;
    private boolean          visible;
    private boolean          animate;

    public VisibilityAnimationListener(MealGalleryAdapter owner, EditText editText, boolean visible, boolean animate) {
        this.owner = owner;
        this.editText = editText;
        this.visible = visible;
        this.animate = animate;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // When animate is set, the finished animation chains into startFadeOut with the stored
        // visible flag and this listener as target.
        if (animate && owner.captionAnimator == this)
            MealGalleryAdapter.startFadeOut(owner, editText, visible, this);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (owner.captionAnimator == this)
            editText.setVisibility(View.VISIBLE);
    }

}
