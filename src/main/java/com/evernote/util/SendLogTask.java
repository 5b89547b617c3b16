/*
 * Builds the log archive on a background thread through LogCollector, then on the UI thread either
 * shows a failure dialog or fires an ACTION_SEND chooser carrying the zip; as with any AsyncTask,
 * execute() must be called from the UI thread so that onPostExecute can touch the activity.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.food.R;

import java.io.File;

/** Builds the log archive off the UI thread, then offers it to a mail app; says so when that fails. */
public class SendLogTask extends AsyncTask<Void, Void, File> {
  private final Activity activity;

  public SendLogTask(Activity activity) {
    this.activity = activity;
  }

  @Override
  protected File doInBackground(Void... params) {
    return LogCollector.createLogArchive(activity);
  }

  @Override
  protected void onPostExecute(File zip) {
    // A null result and a file that is no longer on disk both count as failure.
    if (zip == null || !zip.exists()) {
      new AlertDialog.Builder(activity).setTitle(R.string.log_failed_title)
          .setMessage(R.string.log_failed_msg).setPositiveButton(R.string.ok, null).show();
      return;
    }
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("application/zip");
    send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip));
    send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " log");
    activity.startActivity(Intent.createChooser(send, null));
  }
}
