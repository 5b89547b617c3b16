package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;

/** Facts about the device the screens adapt to. */
public final class DeviceUtils {
  private DeviceUtils() {}

  public static boolean isTablet(Context context) {
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** Only tablets turn the screens with the device; phones stay in portrait. */
  public static boolean supportsRotation(Context context) {
    return isTablet(context);
  }

  public static boolean isGoogleTv(Context context) {
    return context.getPackageManager().hasSystemFeature("com.google.android.tv");
  }
}
