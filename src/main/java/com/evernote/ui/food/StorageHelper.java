/*
 * Checks that external storage is mounted before the app goes on. When it is not, the activity
 * either shows an error dialog that finishes it on OK or cancel, or finishes at once; false is
 * returned in both cases.
 */
package com.evernote.ui.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.evernote.food.R;

/** helper utils for checking sdcard availability */
public final class StorageHelper
{
    static public boolean ensureStorageMounted(Activity activity, boolean showError)
    {
        // Only the fully mounted state passes; a read-only mount counts as unavailable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        if (showError) {
            showStorageError(activity);
        }
        else {
            activity.finish();
        }

        return false;
    }

    static private void showStorageError(final Activity activity)
    {
        // The dialog does not block, so false is returned before the user responds, and the
        // activity finishes only once the dialog is dismissed.
        new AlertDialog.Builder(activity)
            .setTitle(R.string.error_cannot_start_food)
            .setMessage(R.string.your_sd_card_is_not_available)
            .setPositiveButton(R.string.ok, new FinishOnClickListener(activity))
            .setOnCancelListener(new FinishOnCancelListener(activity))
            .show();
    }
}
