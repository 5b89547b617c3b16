/*
 * After any change to the watched text, cancels the running search and shows the prompt; the
 * before-change and on-change callbacks do nothing.
 */
package com.evernote.food;

import android.text.Editable;
import android.text.TextWatcher;

final class PlacesTextChangeWatcher implements TextWatcher {

    private final PlacesActivity activity;

    PlacesTextChangeWatcher(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable view) {
        activity.cancelSearch();
        activity.showPrompt();
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int after) {
    }
}
