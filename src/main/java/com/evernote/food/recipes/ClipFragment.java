/*
 * Handles a page shared into the app. It pulls the first URL out of the shared text and opens
 * ClipDetailsActivity for it with request code 1. Whatever result comes back is passed on as this
 * screen's result before it finishes. The Started flag survives recreation so the details screen
 * is launched only once. When the text holds no URL, dialog 420 explains the failure and closes on
 * OK or cancel.
 */
package com.evernote.food.recipes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evernote.food.R;
import com.evernote.ui.ActionBarHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clips a page shared to the app (ACTION_SEND with a URL in its text): opens the clip details
 * screen for that URL, and ends with its result.
 */
public class ClipFragment extends ActionBarHelper {

    private static final Pattern URL = Pattern.compile("(https?://|www\\.)\\S+", Pattern.CASE_INSENSITIVE);

    private boolean started;

    @Override
    public int getFragmentType() {
        return 21;
    }

    /**
     * Returns the first match in the text, or null when the text is null or holds no match.
     */
    static String findUrl(String text) {
        if (text == null)
            return null;
        Matcher m = URL.matcher(text);
        return m.find() ? m.group() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored from saved state so that a recreated screen does not start a second details
        // screen.
        started = savedInstanceState != null && savedInstanceState.getBoolean("Started");
        if (started || fragmentIntent == null)
            return;
        // Reads the URL from EXTRA_TEXT; a missing extra gives null and takes the failure path
        // below.
        String url = findUrl(fragmentIntent.getStringExtra(Intent.EXTRA_TEXT));
        if (url == null) {
            Log.e("ClipFragment", "nothing to clip in " + fragmentIntent);
            showDialog(420);
            return;
        }
        Intent details = new Intent(getActivity(), ClipDetailsActivity.class);
        details.putExtra("ExtraUrl", url);
        // The subject may be null, and then the details screen gets no title.
        details.putExtra("ExtraTitle", fragmentIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Set before launching so that a save that happens during the launch already records it.
        started = true;
        startActivityForResult(details, 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Started", started);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on the result code and data whatever the request code, then closes this screen.
        setActivityResult(resultCode, data);
        finishActivity();
    }

    @Override
    public Dialog createDialog(int id) {
        // Only dialog 420 is built here; other ids return null.
        if (id != 420)
            return null;
        Dialog dialog = activity.createAlertDialog(getString(R.string.clip_failed_dlg_title), getString(R.string.clip_failed_dlg_msg),
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                });
        // Back also closes the screen, so leaving the dialog by either route ends the clip
        // attempt.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });
        return dialog;
    }
}
