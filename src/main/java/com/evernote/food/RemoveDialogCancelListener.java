/*
 * Removes managed dialog 4 from the activity when that dialog is cancelled, so the next show
 * builds a fresh instance.
 */
package com.evernote.food;

import android.content.DialogInterface;

/**
 * Removes dialog 4 when it is cancelled
 *
 */
final class RemoveDialogCancelListener implements DialogInterface.OnCancelListener {
    final FoodPreferenceActivity preferenceActivity;

    RemoveDialogCancelListener(FoodPreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        preferenceActivity.removeDialog(4);
    }
}
