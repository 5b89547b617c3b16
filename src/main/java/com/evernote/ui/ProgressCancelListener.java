/*
 * Finishes the given activity when the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * A cancelled progress dialog of BetterSherlockActivity ends the activity.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final BetterSherlockActivity activity;

    ProgressCancelListener(BetterSherlockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
