/*
 * Click listener that calls its clip-details activity's selectTags on every click on its view.
 */
package com.evernote.food.recipes;

import android.view.View;

/** Clip details: a click calls ClipDetailsActivity.selectTags(). */
final class TagsClickListener implements View.OnClickListener {

    private final ClipDetailsActivity activity;

    TagsClickListener(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTags();
    }
}
