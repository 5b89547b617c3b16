/*
 * Forwards every click to the activity and ignores the clicked view, so one instance can be set on
 * several views.
 */
package com.evernote.food.recipes;

import android.view.View;

/** Clip details: a click calls ClipDetailsActivity.selectNotebook(). */
final class NotebookClickListener implements View.OnClickListener {

    private final ClipDetailsActivity activity;

    NotebookClickListener(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectNotebook();
    }
}
