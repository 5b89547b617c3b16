package com.evernote.food.meal;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

/**
 * Hides the caption at the end of a fade unless the fade was interrupted at its start because the
 * caption was being edited.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    final MealGalleryAdapter      owner;
    final EditText                editText;
    final VisibilityAnimationListener target;
    /**
     * Set in onAnimationStart and read in onAnimationEnd. onAnimationEnd can still run after
     * cancel(), so this flag keeps an interrupted fade from hiding the caption.
     */
    private boolean               cancelled;

    HideAnimationListener(MealGalleryAdapter owner, EditText editText, VisibilityAnimationListener target) {
        this.owner = owner;
        this.editText = editText;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // If a target is specified, only honor invocation if this is the current 
        // animation.
        if (target == null || target == owner.captionAnimator) {
            // If the caption is being edited, do not hide it.
            if (!cancelled)
                editText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // If a target is specified, only honor invocation if this is the current 
        // animation.
        if (target == null || target == owner.captionAnimator) {
            // If the caption is being edited (editText has focus or text), interrupt the 
            // animation.
            if (editText.hasFocus() || editText.getText().length() > 0) {
                animation.cancel();
                cancelled = true;
            } else {
                // Reset on every honored start, so a listener reused for a later fade does not
                // keep an earlier cancellation.
                cancelled = false;
            }
        }
    }
}
