/*
 * Writes the state as the int ServiceState into the default shared preferences; commit blocks
 * until the write is stored.
 */
package com.evernote.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** Keeps the app's service state (its callers set 2 after a sign-in and at sign-out). */
public final class ServiceStateUtils {
  private ServiceStateUtils() {}

  public static void setState(Context context, int state) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ServiceState", state).commit();
  }
}
