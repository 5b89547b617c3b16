/*
 * A null search field counts as empty. Clearing the text leaves the box open, so with text present
 * the first tap empties it and a second tap closes it through SearchCloser.
 */
package com.evernote.food;

import android.text.TextUtils;
import android.view.View;

/** The icon at the end of the search box: clears the text, or closes an empty search. */
final class SearchActionClickListener implements View.OnClickListener {
    final SlidingMainActivity activity;

    SearchActionClickListener(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.searchEditText != null && !TextUtils.isEmpty(activity.searchEditText.getText())) {
            activity.searchEditText.setText("");
        } else {
            SearchCloser.close(activity);
        }
    }
}
