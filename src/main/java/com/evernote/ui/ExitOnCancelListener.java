/*
 * Finishes the activity whenever its dialog is cancelled, so backing out of that dialog also
 * leaves the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final BetterActivity activity;

    ExitOnCancelListener(BetterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        BetterActivity.logger.a("Dialog cancelled, so exit");
        activity.finish();
    }
}
