/*
 * Opens a tapped photo by passing it to MealActivity.runPhotoTask; PhotoClickListener posts this
 * runnable.
 */
package com.evernote.food;

import android.util.Log;

final class PhotoOpenRunnable implements Runnable {
    final PhotoClickListener clickListener;
    
    PhotoOpenRunnable(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    @Override
    public final void run() {
        // The activity may have been cleaned up between the post and this run, so the check is
        // made again here.
        if (!this.clickListener.adapter.activity.cleanedUp) {
            Log.d("MealActivity", new StringBuilder().append("onClick, photo=").append(this.clickListener.photo).toString());
            this.clickListener.adapter.activity.runPhotoTask(this.clickListener.photo);
        }
    }
}
