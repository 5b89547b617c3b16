/*
 * Runs a subclass's save on its own thread and reports the outcome on the UI's handler. One
 * constructor ties it to ClipDetailsActivity and the other to ViewRecipeFragment, and exactly one
 * of activity and fragment is non-null. run turns any exception from save into failure, then posts
 * the success or error handling to that owner's handler.
 */
package com.evernote.food.recipes;

import android.content.Intent;
import android.util.Log;

/**
 * A save of the clip details screen off the UI thread: on success the screen finishes with its
 * result (upload or not), on failure it shows the given error dialog and takes OK again.
 */
abstract class ClipDetailsTask extends Thread {

    final ClipDetailsActivity activity;
    final ViewRecipeFragment fragment;
    /**
     * A dialog id for the activity path and a string resource for the fragment path. run uses it
     * in the matching way.
     */
    private final int errorDialog;

    ClipDetailsTask(ClipDetailsActivity activity, int errorDialog) {
        this.activity = activity;
        this.fragment = null;
        this.errorDialog = errorDialog;
    }

    /** From the recipe view: success closes the view with a changed-data result, failure toasts errorText. */
    ClipDetailsTask(ViewRecipeFragment fragment, int errorText) {
        this.activity = null;
        this.fragment = fragment;
        this.errorDialog = errorText;
    }

    /** @return whether the change needs an upload (result 5) */
    abstract boolean save() throws Exception;

    /**
     * Reads activity, so it works only for tasks built with the activity constructor.
     */
    final void startClipping() {
        activity.startService(new Intent(activity, RecipeClippingService.class));
    }

    @Override
    public final void run() {
        boolean ok = false;
        boolean upload = false;
        try {
            // ok becomes true only if save returns normally; a thrown exception leaves both flags
            // false.
            upload = save();
            ok = true;
        } catch (Exception e) {
            Log.e("ClipActivity", "Error saving recipe", e);
        }
        // Final copies are needed so the posted Runnable can read the outcome.
        final boolean saved = ok;
        final boolean triggerUpload = upload;
        if (fragment != null) {
            // Posting to the handler moves the view and toast work off this worker thread.
            fragment.handler.post(new Runnable() {
                public void run() {
                    if (saved) {
                        fragment.notifyDataChanged();
                        fragment.finishActivity();
                    } else {
                        android.widget.Toast.makeText(fragment.getActivity(), errorDialog, android.widget.Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The fragment path ignores the upload flag and never touches the activity.
            return;
        }
        activity.handler.post(new Runnable() {
            public void run() {
                if (saved) {
                    activity.finishWithResult(triggerUpload);
                } else {
                    // Clearing saveInProgress before the dialog lets the user press OK again.
                    activity.saveInProgress = false;
                    activity.showErrorDialog(errorDialog);
                }
            }
        });
    }
}
