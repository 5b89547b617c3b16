/*
 * Reports whether the device has a connected active network and whether airplane mode is on, and
 * builds the client's user-agent string from a product, a revision and the Build fields.
 */
package com.evernote.client.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/** Network state checks and the client's user agent. */
public final class NetworkUtils {
  private NetworkUtils() {}

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager counts as not connected, and so does the lack of an active
    // network, so every check below then reports offline.
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * isNetworkUnavailable, isNetworkUnreachable and isOffline are all the plain negation of
   * isNetworkAvailable.
   */
  public static boolean isNetworkUnavailable(Context context) {
    return !isNetworkAvailable(context);
  }

  public static boolean isNetworkUnreachable(Context context) {
    return !isNetworkAvailable(context);
  }

  public static boolean isOffline(Context context) {
    return !isNetworkAvailable(context);
  }

  @SuppressWarnings("deprecation")
  public static boolean isAirplaneModeOn(Context context) {
    // When the setting is missing it reads as 0, so airplane mode counts as off.
    return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
  }

  /** e.g. "Food/123; Android/4.0.4; samsung/GT-I9100;" */
  public static String getUserAgent(String product, String revision) {
    return product + "/" + revision + "; Android/" + Build.VERSION.RELEASE + "; "
        + Build.MANUFACTURER + "/" + Build.MODEL + ";";
  }
}
