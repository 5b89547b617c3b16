/*
 * Deletes the files of each ImageSet in the given list, one set at a time. An exception, including
 * a failed cast of a list element, is logged and the loop moves on to the next set.
 */
package com.evernote.food;

import android.util.Log;

import com.evernote.android.multishotcamera.ImageUtil.ImageSet;

import java.util.Iterator;
import java.util.List;

final class ImageSetDeleter implements Runnable {
    final MealActivity activity;
    final List imageSets;
    
    ImageSetDeleter(MealActivity activity2, List list) {
        this.activity = activity2;
        this.imageSets = list;
    }
    
    @Override
    public final void run() {
        Iterator iterator = this.imageSets.iterator();
        while (iterator.hasNext()) {
            try {
                ((ImageSet) iterator.next()).deleteFiles();
            } catch (Exception exception2) {
                Log.e("MealActivity", "Error deleting image set", exception2);
            }
        }
    }
}
