package com.evernote.android.multishotcamera;

import android.view.View;

/**
 * Unlike the shutter listener, this checks only the save flag, not capture state or pending saves.
 */
final class CaptureClickListener implements View.OnClickListener {

    final MultiShotCameraActivity activity;

    CaptureClickListener(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ignore the click if in the middle of an image save
        if (!activity.takingPicture) {
            activity.switchCamera();
        }
    }

}
