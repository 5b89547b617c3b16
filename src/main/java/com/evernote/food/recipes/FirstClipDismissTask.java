/*
 * Meant to be posted for later: finishes the activity and swaps its exit transition for a
 * shrink-and-fade.
 */
package com.evernote.food.recipes;

import android.app.Activity;

import com.evernote.food.R;

/** Closes the first-clip popup with its shrink animation. */
final class FirstClipDismissTask implements Runnable {

    private final Activity activity;

    FirstClipDismissTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An activity already finishing is left alone, so a second run does nothing.
        if (!activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, R.anim.shrink_fade_out_center);
        }
    }
}
