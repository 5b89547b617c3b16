package com.evernote.food.recipes;

import android.content.Intent;
import android.util.Log;

/**
 * A save of the clip details screen off the UI thread: on success the screen finishes with its
 * result (upload or not), on failure it shows the given error dialog and takes OK again.
 */
abstract class ClipDetailsTask extends Thread {

    final ClipDetailsActivity activity;
    private final int errorDialog;

    ClipDetailsTask(ClipDetailsActivity activity, int errorDialog) {
        this.activity = activity;
        this.errorDialog = errorDialog;
    }

    /** @return whether the change needs an upload (result 5) */
    abstract boolean save() throws Exception;

    final void startClipping() {
        activity.startService(new Intent(activity, RecipeClippingService.class));
    }

    @Override
    public final void run() {
        boolean ok = false;
        boolean upload = false;
        try {
            upload = save();
            ok = true;
        } catch (Exception e) {
            Log.e("ClipActivity", "Error saving recipe", e);
        }
        final boolean saved = ok;
        final boolean triggerUpload = upload;
        activity.handler.post(new Runnable() {
            public void run() {
                if (saved) {
                    activity.finishWithResult(triggerUpload);
                } else {
                    activity.saveInProgress = false;
                    activity.showErrorDialog(errorDialog);
                }
            }
        });
    }
}
