// Stand-in for HockeyApp's CrashManager (net.hockeyapp.android); the version this code calls is not served.
// Registration keeps the listener; no crash is sent anywhere.
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager {
  private static String appId;
  private static g listener;

  private CrashManager() {
  }

  public static void register(Context context, String appIdentifier, g crashListener) {
    // No uncaught-exception handler is installed, so crashes are not even recorded; the library's
    // register installs one.
    appId = appIdentifier;
    listener = crashListener;
  }
}
