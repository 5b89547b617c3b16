/*
 * Forwards every click to the activity and ignores the clicked view, so one instance can serve
 * several views.
 */
package com.evernote.food.recipes;

import android.view.View;

/** Clip details: a click calls ClipDetailsActivity.confirmMarkNotRecipe(). */
final class NotRecipeClickListener implements View.OnClickListener {

    private final ClipDetailsActivity activity;

    NotRecipeClickListener(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmMarkNotRecipe();
    }
}
