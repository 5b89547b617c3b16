/*
 * Button handler for the location settings prompt: the positive button opens the system location
 * source settings through the owning runnable's activity, and every other button does nothing
 * here.
 */
package com.evernote.food;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    private final LocationSettingsPromptRunnable owner;

    LocationSettingsClickListener(LocationSettingsPromptRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                owner.activity.startActivity(myIntent);
                break;
            }
        }
    }
}
