/*
 * Autofocus callback that tells MultiShotCameraActivity to take a picture when focusing finishes.
 */
package com.evernote.android.multishotcamera;

import android.hardware.Camera;

    final class AutoFocusListener implements android.hardware.Camera.AutoFocusCallback {
        final MultiShotCameraActivity activity;

        AutoFocusListener(MultiShotCameraActivity v) {
            this.activity = v;
        }
        @Override
        public final void onAutoFocus(boolean success, Camera camera) {
            // The success flag is ignored, so a picture is taken even when focusing failed.
            activity.takePicture();
        }
    }
