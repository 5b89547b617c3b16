/*
 * Hint visibility follows the search box's contents after every edit; only afterTextChanged acts,
 * and the other two callbacks do nothing.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/** SlidingMainActivity's search box: typing hides the hint; an empty box shows it again. */
final class SlidingSearchTextWatcher implements TextWatcher {
    final SlidingMainActivity activity;

    SlidingSearchTextWatcher(SlidingMainActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // The hint view may not exist; edits then change nothing.
        if (activity.searchHintView != null) {
            // isEmpty is true for null or zero length; GONE, unlike INVISIBLE, also gives up the
            // hint's space in the layout.
            activity.searchHintView.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
        }
    }
}
