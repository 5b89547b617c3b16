/*
 * Handles clicks for ClipDetailsActivity: any click calls its dispatchSearch(), whatever the view.
 */
package com.evernote.food.recipes;

import android.view.View;

/** Clip details: a click calls ClipDetailsActivity.dispatchSearch(). */
final class DeleteClickListener implements View.OnClickListener {

    private final ClipDetailsActivity activity;

    DeleteClickListener(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dispatchSearch();
    }
}
