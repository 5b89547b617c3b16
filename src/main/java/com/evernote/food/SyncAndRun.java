package com.evernote.food;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.evernote.client.dao2.DirtyState;
import com.evernote.food.dao.Meal;
import com.evernote.ui.food.MealSaver;
import com.evernote.util.SyncUtils;

import java.util.Set;
import java.util.UUID;

/**
 * Convenience class to save changes on a meal and ensure they're synced to the server before running a runnable
 *
 */
public final class SyncAndRun {
    private Activity activity;
    private Meal dataStore;
    private MealSaver saveHandler;
    private boolean started;
    /**
     * Random per instance. Sync completion reports are matched against it so that only this
     * object's sync is acted on.
     */
    private final String token = UUID.randomUUID().toString();
    ProgressDialog progressDialog;
    Runnable onSuccess;
    Runnable cancelAction;
    private int messageId;

    /**
     * If any argument is null, runIfSynced returns true without running the runnable.
     */
    public SyncAndRun(Activity activity, Meal dataStore, MealSaver saveHandler) {
        this.activity = activity;
        this.dataStore = dataStore;
        this.saveHandler = saveHandler;
    }

    /**
     * Run the given runnable right away if the dataStore has already been saved, has no pending changes and is not
     * dirty. Otherwise saves the changes and syncs them in the background while a progress dialog is shown.
     *
     * @param runnable the runnable to call once the sync completes
     * @param cancelAction action to be executed if user cancels the sync process or the sync fails
     * @param messageId not used, the problem syncing message is always shown if the sync does not succeed
     * @param progressTextId not used, the syncing changes message is always shown in the progress dialog
     *
     * @return false if the runnable will be executed asynchronously, true otherwise
     */
    public boolean runIfSynced(Runnable runnable, Runnable cancelAction, int messageId, int progressTextId) {
        // The one-shot guard also trips if the first call returned right away.
        if (started) {
            throw new IllegalStateException("Run can only be invoked once on a SyncAndRun object");
        }
        started = true;

        if (saveHandler != null && dataStore != null && activity != null) {
            // All three conditions must hold. Any unsaved edit or dirty state forces a save and
            // sync.
            boolean dataStoreSyncedAndClean = dataStore.hasMealId() && !saveHandler.isDirty() && dataStore.getDirtyState() == DirtyState.CLEAN;
            if (dataStoreSyncedAndClean) {
                runnable.run();
                return true;
            }

            this.messageId = R.string.problem_syncing;
            onSuccess = runnable;
            this.cancelAction = cancelAction;
            // progressDialog is assigned before the thread starts because saveAndSync reads it on
            // failure.
            progressDialog = createProgressDialog(R.string.syncing_changes);
            progressDialog.show();
            // Saving and syncing run off the UI thread. The result arrives through onSyncFinished,
            // or through the failure path in saveAndSync.
            Thread thread = new Thread(new SyncRunnable(this));
            thread.start();
            return false;
        }
        return true;
    }

    private ProgressDialog createProgressDialog(int progressTextId) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(progressTextId));
        // Back-press and the Cancel button both end in SyncCancelListener.
        progressDialog.setCancelable(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogCancelClickListener(this));
        progressDialog.setOnCancelListener(new SyncCancelListener(this));
        return progressDialog;
    }

    public void onSyncFinished(boolean success, Set<String> tokens) {
        // Reports for other syncs are ignored. The result is handed to the UI thread.
        if (tokens.contains(token)) {
            activity.runOnUiThread(new SyncResultRunnable(this, success));
        }
    }

    /**
     * Runs on the worker thread. Any exception counts as a failed sync.
     */
    void saveAndSync() {
        boolean success = false;
        try {
            saveHandler.saveNow(true);
            success = SyncUtils.sync2(activity, token);
        } catch (Exception e) {
            Log.e("SyncAndRun", "Error doing background save and sync", e);
        }

        // A local copy is taken because SyncCancelListener nulls the field.
        ProgressDialog dialog = progressDialog;
        if (!success && dialog != null) {
            // The failure goes to the UI thread as onSyncFinished's result does: the cancel action
            // runs, the dialog closes and the toast shows.
            activity.runOnUiThread(new SyncResultRunnable(this, false));
        }
    }

    void showToast() {
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }
}
