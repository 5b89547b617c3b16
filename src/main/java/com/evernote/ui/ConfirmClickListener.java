/*
 * Runs a stored callback only when the confirm dialog's positive button is pressed. Other buttons,
 * and a null callback, do nothing here.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Yes/No of FoodSherlockFragmentActivity.showConfirmDialog: Yes runs the callback.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final FoodSherlockFragmentActivity activity;
    final Runnable callback;

    ConfirmClickListener(FoodSherlockFragmentActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE is negative, so the index of a tapped list item can never match it.
        if (which == DialogInterface.BUTTON_POSITIVE && callback != null) {
            callback.run();
        }
    }
}
