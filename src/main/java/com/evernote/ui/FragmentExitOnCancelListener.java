/*
 * Finishes the fragment activity whenever the dialog it listens to is cancelled, so cancelling
 * that dialog also closes the screen behind it.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FragmentExitOnCancelListener implements DialogInterface.OnCancelListener {
    final BetterFragmentActivity activity;

    FragmentExitOnCancelListener(BetterFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        BetterFragmentActivity.logger.a("Dialog cancelled, so exit");
        activity.finish();
    }
}
