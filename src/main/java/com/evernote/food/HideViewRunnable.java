/*
 * Hides the meal screen's popup bubble with GONE, so it stops taking layout space. Nothing happens
 * if the activity has already been cleaned up.
 */
package com.evernote.food;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final MealActivity activity;
    
    HideViewRunnable(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void run() {
        if (!this.activity.cleanedUp) {
            this.activity.popupBubble.setVisibility(View.GONE);
        }
    }
}
