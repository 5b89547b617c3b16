/*
 * Click handler that restarts the recipe clipping service with ExtraForce set to true, then closes
 * the activity with a shrink-and-fade exit.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evernote.food.R;

/** Missing recipes popup, Yes: clip the failed recipes again (forced), then close. */
final class YesClickListener implements View.OnClickListener {

    private final Activity activity;

    YesClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startService(new Intent(activity, RecipeClippingService.class).putExtra("ExtraForce", true));
        activity.finish();
        // Called right after finish so this exit animation replaces the default transition.
        activity.overridePendingTransition(R.anim.shrink_fade_out_center, 0);
    }
}
