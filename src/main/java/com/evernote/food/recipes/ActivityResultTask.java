/*
 * Keeps a picker's request code and result data so ClipDetailsActivity can handle them later. run
 * passes both to handleActivityResult.
 */
package com.evernote.food.recipes;

import android.content.Intent;

/** A picker's result that arrived before the recipe was loaded, replayed once it is. */
final class ActivityResultTask implements Runnable {

    private final ClipDetailsActivity activity;
    private final int requestCode;
    /**
     * Kept by reference and passed on unchanged, and may be null when the picker returned none.
     */
    private final Intent data;

    ActivityResultTask(ClipDetailsActivity activity, int requestCode, Intent data) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    public void run() {
        // Must run on the thread that ClipDetailsActivity expects for handleActivityResult.
        activity.handleActivityResult(requestCode, data);
    }
}
