/*
 * Shutter callback that, on each action, calls restoreSettings on the held MultiShotCameraActivity
 * and passes it the Context given at construction.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;

import com.evernote.android.multishotcamera.ui.ShutterCallback;

final class ActivityContextCallback implements ShutterCallback {
   final MultiShotCameraActivity activity;
   Context context;

   public ActivityContextCallback(MultiShotCameraActivity activity, Context context) {
      this.activity = activity;
      this.context = context;
   }

   @Override
   public final void onAction() {
      this.activity.restoreSettings(this.context);
   }
}
