/*
 * Zoom callback that writes each requested level into the activity's shared cameraParameters. It
 * pushes them to cameraDevice only when a device exists and the activity is not paused.
 */
package com.evernote.android.multishotcamera;

import android.os.Build;

import com.evernote.android.multishotcamera.ui.ZoomCallback;

final class ZoomListener implements ZoomCallback {
   final MultiShotCameraActivity activity;

   private ZoomListener(MultiShotCameraActivity activity) {
      this.activity = activity;
   }

   /**
    * The byte argument is unused; this package-visible constructor just delegates to the private
    * one.
    */
   ZoomListener(MultiShotCameraActivity activity, byte marker) {
      this(activity);
   }

   @Override
   public final void onZoom(int zoom) {
      try {
         // zoom is only available from API level 8
         if(Build.VERSION.SDK_INT >= 8 && this.activity.cameraParameters.isZoomSupported()) {
            this.activity.cameraParameters.setZoom(zoom);
            // The zoom stays stored in cameraParameters even when it is not sent to a device here.
            if(this.activity.cameraDevice != null && !this.activity.paused) {
               this.activity.cameraDevice.setParameters(this.activity.cameraParameters);
            }
         }
      } catch (Exception e) {
         // Any exception, such as setParameters rejecting the values, is printed and not passed to
         // the caller.
         e.printStackTrace();
      }
   }
}
