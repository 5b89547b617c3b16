/*
 * Runnable that reapplies the camera preview's display orientation from the current display
 * rotation, then refreshes the activity's orientation state and preview layout.
 */
package com.evernote.android.multishotcamera;

final class CaptureRunnable implements Runnable {

    final MultiShotCameraActivity activity;

    CaptureRunnable(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // We might have already released resources.
        if (activity.cameraDevice != null) {
            activity.cameraDevice.setDisplayOrientation(activity.getDisplayOrientation(activity.getDisplayRotation()));
            activity.refreshOrientation();
            activity.layoutPreview();
        }
    }

}
