/*
 * Builds and shows an alert asking the user to enable more location providers than GPS, unless the
 * activity has been destroyed.
 */
package com.evernote.food;

import android.app.AlertDialog;

/**
 * Prompts the user to enable more location providers in the settings.
 */
final class LocationSettingsPromptRunnable implements Runnable {

    final PlacesActivity activity;

    LocationSettingsPromptRunnable(PlacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (!activity.destroyed) {

            // One listener serves both buttons and acts only on the positive one, so cancel just
            // closes the dialog.
            LocationSettingsClickListener goToSettingsAction =
                    new LocationSettingsClickListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.enable_more_than_gps);
            builder.setPositiveButton(R.string.go_to_settings, goToSettingsAction)
                    .setNegativeButton(R.string.cancel, goToSettingsAction);
            builder.show();
        }
    }
}
