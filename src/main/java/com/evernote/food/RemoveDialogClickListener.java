/*
 * Removes managed dialog 4 from the activity when any of its buttons is clicked, so a later show
 * builds a fresh dialog.
 */
package com.evernote.food;

import android.content.DialogInterface;

/**
 * Removes dialog 4 when one of its buttons is clicked
 *
 */
final class RemoveDialogClickListener implements DialogInterface.OnClickListener {
    final FoodPreferenceActivity preferenceActivity;

    RemoveDialogClickListener(FoodPreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        preferenceActivity.removeDialog(4);
    }
}
