/*
 * Fills the location field with the given text and loads the address at position zero, unless the
 * activity has been destroyed. Setting the text fires the field's text watchers before the address
 * is loaded.
 */
package com.evernote.food;

/**
 * Sets the location text and loads the first address.
 */
final class SetSearchTextRunnable implements Runnable {

    private final PlacesActivity activity;
    private final String text;

    SetSearchTextRunnable(PlacesActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        if (!activity.destroyed) {
            activity.locationEdit.setText(text);
            activity.loadAddress(0);
        }
    }
}
