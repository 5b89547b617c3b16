/*
 * Starts a capture on shutter click only while no picture is being taken and fewer than two have
 * been counted, clearing the popup anchor first.
 */
package com.evernote.android.multishotcamera;

import android.view.View;

import com.evernote.android.multishotcamera.ui.PopupManager;

final class ShutterClickListener implements View.OnClickListener {

    final MultiShotCameraActivity activity;

    ShutterClickListener(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (!activity.takingPicture
                && !activity.takingPicture
                && activity.pictureCount < 2) {
            PopupManager.getInstance(activity).setAnchorView((View) null);
            activity.takePicture();
        }
    }
}
