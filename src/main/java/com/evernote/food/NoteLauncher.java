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
}
