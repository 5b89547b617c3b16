/*
 * Asks the user whether to open a note, whose guid comes from the launching intent, in the app
 * registered as AppRegistry.EVERNOTE. The question is shown in a dialog each time the activity
 * resumes. Its wording depends on whether that app is installed. Yes goes to LaunchClickListener
 * together with the installed flag. No finishes the activity.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evernote.food.NoteLauncher;
import com.evernote.food.R;
import com.evernote.util.AppRegistry;
import com.evernote.util.MarketUtils;

/**
 * Asks the user whether to open the note in the Evernote app, or to go to the market
 * if the Evernote app is not installed.
 */
public class ViewInEvernoteActivity extends BetterActivity {

    private static final String TAG = "ViewInEvernoteActivity";

    /**
     * Stays null when the intent has no ExtraNoteGuid extra; it is passed on as is.
     */
    private String noteGuid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noteGuid = getIntent().getStringExtra("ExtraNoteGuid");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on every resume; createDialog ignores the id and always builds the same prompt.
        displayDialog(1);
    }

    @Override
    public final Dialog createDialog(int id) {
        // Installation is checked when the dialog is built, so the prompt and the listener's flag
        // always agree.
        boolean evernoteInstalled = MarketUtils.isAppInstalled(this, AppRegistry.EVERNOTE);

        String message = evernoteInstalled ?
                getString(R.string.launch_evernote_app_prompt) : getString(R.string.launch_evernote_marketplace_prompt);

        return new AlertDialog.Builder(this).setMessage(message)
            .setCancelable(false).setPositiveButton(R.string.Yes,
            new LaunchClickListener(this, evernoteInstalled)).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create();
    }

    /**
     * Sends a VIEW_NOTE action with the note guid, after NoteLauncher.prepare. Returns true only
     * if startActivity didn't throw; if no activity handles the action, the exception is logged
     * and false is returned.
     */
    final boolean launchEvernote() {

        boolean result = false;

        try {
            Intent em = new Intent();
            em.setAction("com.evernote.action.VIEW_NOTE");
            em.putExtra("NOTE_GUID", noteGuid);

            NoteLauncher.prepare(this, noteGuid);

            startActivity(em);

            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Error launching Evernote app");
        }

        return result;
    }

}
