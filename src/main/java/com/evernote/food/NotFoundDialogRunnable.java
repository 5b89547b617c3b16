/*
 * Shows a dialog titled with the location text that could not be found and asks the user to check
 * the spelling, unless the activity has been destroyed.
 */
package com.evernote.food;

import android.app.AlertDialog;
import android.text.Editable;

/**
 * Location name not found.  Suggest correct spelling.
 */
final class NotFoundDialogRunnable implements Runnable {

    private final PlacesActivity activity;
    private final Editable text;

    NotFoundDialogRunnable(PlacesActivity activity, Editable text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        if (!activity.destroyed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The Editable is read when the dialog is built, so it shows the field's text at that
            // moment; entering Pizz fills the could-not-find template with Pizz.
            String message = String.format(activity.getString(R.string.could_not_find_s_),
                    text.toString());
            builder.setTitle(message);
            builder.setMessage(R.string.check_spelling_and_try_again);
            // A null listener means OK simply closes the dialog.
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }
}
