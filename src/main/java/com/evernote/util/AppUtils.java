/*
 * Detects the Play Store by asking PackageManager for its package. NameNotFoundException means it
 * is not installed.
 */
package com.evernote.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Which apps the device has. */
public final class AppUtils {
  private AppUtils() {}

  public static boolean isPlayStoreAvailable(Context context) {
    try {
      // Flags of 0 request no extra package details, because only presence matters.
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
