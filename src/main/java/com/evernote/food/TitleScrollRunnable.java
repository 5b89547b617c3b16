/*
 * Scrolls the meal form so the title field sits near the top of the scroll view, leaving room
 * above it for the title error popup.
 */
package com.evernote.food;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

final class TitleScrollRunnable implements Runnable {
    final TitleTextWatcher titleWatcher;
    
    TitleScrollRunnable(TitleTextWatcher titleWatcher) {
        this.titleWatcher = titleWatcher;
    }
    
    @Override
    public final void run() {
        if (!this.titleWatcher.activity.cleanedUp) {
            int baseline = this.titleWatcher.activity.titleEdit.getBottom();
            View current = (View) this.titleWatcher.activity.titleEdit.getParent();
            // add up the offsets of the parents up to the scroll view
            while (current != null && !current.equals(this.titleWatcher.activity.scrollView)) {
                baseline = (baseline + current.getTop());
                ViewParent parent = current.getParent();
                // The walk stops early at a parent that is not a View, such as the window root, if
                // the scroll view is never reached.
                if (parent == null || !(parent instanceof View)) {
                    break;
                }
                current = (View) parent;
            }
            Log.d("MealActivity", "scroll to =" + baseline);
            // With a popup height of 30 the target is 360 - 90 = 270, which leaves three popup
            // heights above the title's bottom edge.
            this.titleWatcher.activity.scrollView.scrollTo(0, baseline - this.titleWatcher.activity.titleErrorPopup.getHeight() * 3);
        }
    }
}
