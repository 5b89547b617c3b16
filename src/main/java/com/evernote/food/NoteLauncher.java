package com.evernote.food;

import android.content.Context;

import com.evernote.util.SyncUtils;

/** Readies a meal note before another app opens it by guid. */
public final class NoteLauncher {
  private NoteLauncher() {}

  /** The other app finds the note only on the service, so local changes are sent first. */
  public static void prepare(Context context, String noteGuid) {
    SyncUtils.syncWithDefaults(context);
  }

  /** A recipe or meal note is on screen: the view is counted for the app's activity tracking. */
  public static void showNote(android.app.Activity activity, Object note, String analyticsKey) {
    ActivityTracker.track();
  }

  /** Leaves the note for the host app: local changes are sent so the host finds the note. */
  public static void closeNote(android.app.Activity activity, com.evernote.client.dao.local.ClientNote note) {
    prepare(activity, note.getGuid());
  }
}
