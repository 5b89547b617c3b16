/*
 * Closes the popup. Passes the shrink-and-fade as the enter animation and none as the exit
 * animation.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.view.View;

import com.evernote.food.R;

/** Missing recipes popup, No: close. */
final class NoClickListener implements View.OnClickListener {

    private final Activity activity;

    NoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.shrink_fade_out_center, 0);
    }
}
