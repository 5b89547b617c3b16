/*
 * Dialog button handler that cancels its own dialog. Cancelling dismisses the dialog and fires any
 * cancel listener the dialog has.
 */
package com.evernote.food;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final MealActivity activity;
    
    DialogCancelListener(MealActivity activity2) {
        this.activity = activity2;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
