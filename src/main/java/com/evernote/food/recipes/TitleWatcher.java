/*
 * Text watcher for the clip title field. After each edit it copies the text into the activity's
 * clipTitle, then shows or hides the title error view by testing the text against titlePattern.
 */
package com.evernote.food.recipes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Keeps the typed title and shows the title error while it breaks the title rule (titlePattern). */
final class TitleWatcher implements TextWatcher {

    private final ClipDetailsActivity activity;

    TitleWatcher(ClipDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String title = s.toString();
        activity.clipTitle = title;
        // An empty title never shows the error. Any other text must match titlePattern in full,
        // since matches() tests the whole string.
        boolean bad = title.length() > 0 && !activity.titlePattern.matcher(title).matches();
        if (activity.titleErrorView != null)
            activity.titleErrorView.setVisibility(bad ? View.VISIBLE : View.GONE);
    }
}
