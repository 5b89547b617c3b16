/*
 * Receives progress messages while photos are attached to the meal. A message with what 0 advances
 * the progress dialog by one, and what 1 ends the job. On the end message the handler closes the
 * dialog. Unless the activity is shutting down, it also rebuilds the photo views, selects the
 * stored position and scrolls to the top. In mode 1 with photos present, it records two preference
 * flags and animates the popup out.
 */
package com.evernote.food;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PhotoLoadHandler extends Handler {
    final MealActivity activity;
    final int position;
    final int mode;
    
    PhotoLoadHandler(MealActivity activity2, int position2, int mode2) {
        this.activity = activity2;
        this.position = position2;
        this.mode = mode2;
    }
    
    @Override
    public final void handleMessage(Message pMsg) {
        if (pMsg.what == 0) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.incrementProgressBy(1);
            }
        } else if (pMsg.what == 1) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
                this.activity.progressDialog = null;
            }
            // check to see if we are being shut down
            if (this.activity.cleanedUp) {
                // When the job ends on a cleaned-up activity, only the activity's services are
                // released and no views are touched.
                this.activity.releaseServices();
            } else {
                Log.d("MealActivity", "Attaching images - reattaching photos");
                this.activity.updatePhotoVisibility();
                this.activity.refreshPhotoList();
                // check to make sure position in range
                int pos2 = this.position;
                // A position past the last photo falls back to the first one. With 3 photos the
                // last index is 2, so a stored position of 5 becomes 0. With no photos the last
                // index is -1, so every position becomes 0.
                if (pos2 > this.activity.photoGalleryAdapter.getCount() - 1) {
                    pos2 = 0;
                }
                this.activity.photoGallery.setCurrentItem(pos2);
                this.activity.scrollView.scrollTo(0, 0);
                // The condition holds only for mode 1.
                if (this.mode != 0 && this.mode == 1) {
                    if (this.activity.meal.getPhotos().size() > 0) {
                        SharedPreferences prefs = AppPrefs.getPreferences(this.activity);
                        // commit writes the flag synchronously, before animatePopupOut runs.
                        prefs.edit().putBoolean("MealWithPhoto", true)
                                .commit();
                        this.activity.animatePopupOut();
                        prefs.edit().putBoolean("MealWithMultiPhoto", true)
                                .commit();
                    }
                }
            }
        }
    }
}
