package com.evernote.food.meal;

import android.view.animation.Animation;
import android.widget.EditText;

/**
 * Deferred start of a caption animation. With a null target it always starts; otherwise a newer
 * show/hide request that replaced captionAnimator turns this into a no-op.
 */
final class StartAnimationTask implements Runnable {
    final MealGalleryAdapter               owner;
    final VisibilityAnimationListener      target;
    final EditText                         editText;
    final Animation                        animation;

    StartAnimationTask(MealGalleryAdapter owner, VisibilityAnimationListener target, EditText editText,
            Animation animation) {
        this.owner = owner;
        this.target = target;
        this.editText = editText;
        this.animation = animation;
    }

    @Override
    public final void run() {
        // If a target has been set, only honor invocation if this is still the current 
        // request to show/hide.
        if (target == null || target == owner.captionAnimator)
            editText.startAnimation(animation);
    }
}
