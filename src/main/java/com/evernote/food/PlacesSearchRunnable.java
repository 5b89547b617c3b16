/*
 * Runnable that, when run, passes the captured location text to the activity's suggestion update;
 * the Editable is read at run time, not at creation.
 */
package com.evernote.food;

import android.text.Editable;

final class PlacesSearchRunnable implements Runnable {

    private final PlacesActivity activity;
    private final Editable text;

    PlacesSearchRunnable(PlacesActivity activity, Editable text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.updateSuggestion(text);
    }
}
