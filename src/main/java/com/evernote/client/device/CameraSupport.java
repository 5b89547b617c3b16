/*
 * Reports whether the package manager lists the camera system feature.
 */
package com.evernote.client.device;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device has a camera. */
public final class CameraSupport {
  private CameraSupport() {}

  public static boolean hasCamera(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }
}
