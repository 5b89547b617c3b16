/*
 * On a button press, opens the note in Evernote when the app is installed and launchEvernote()
 * returns true, and otherwise sends the user to the market install page. The activity finishes
 * either way, and the pressed button index is ignored.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.util.AppRegistry;
import com.evernote.util.MarketUtils;

/** Yes on the view-in-Evernote prompt: opens the note in the Evernote app, or its market page. */
final class LaunchClickListener implements DialogInterface.OnClickListener {
  private final ViewInEvernoteActivity activity;
  private final boolean installed;

  LaunchClickListener(ViewInEvernoteActivity activity, boolean installed) {
    this.activity = activity;
    this.installed = installed;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Because of short-circuiting, launchEvernote() is not tried when installed is false.
    if (!installed || !activity.launchEvernote()) {
      MarketUtils.installApp(activity, AppRegistry.EVERNOTE);
    }
    activity.finish();
  }
}
