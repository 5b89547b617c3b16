package com.evernote.android.multishotcamera;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {

    final MultiShotCameraActivity activity;

    OrientationListener(MultiShotCameraActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        /*
         * A new orientation is applied only after it has been reported for more than 500ms, so that readings in
         * transit between orientations do not rotate the UI.
         */

        if (orientation == ORIENTATION_UNKNOWN) {
            // Unknown readings, which come e.g. when the device is too flat to tell, return before
            // lastReportedOrientation is updated.
            return;
        }

        int newOrientation = ImageUtil.getSnappedRotation(orientation, activity.lastOrientation);

        if (newOrientation != activity.lastOrientation) {

            // if the device lies nearly flat, keep the orientation
            // we had before. don't make changes.

            if (activity.accelerationZ < 7.0f) {
                if (newOrientation == activity.realtimeOrientation) {

                    // the previously reported orientation matches
                    // what was reported just now.

                    // if we've been in this new state for 500ms, then make the change
                    if (System.currentTimeMillis() - activity.timestamp > 500) {
                        activity.setOrientation(newOrientation);

                        // update adapter
                        if (activity.thumbnailAdapter != null) {
                            activity.thumbnailAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // otherwise, we're in an intermediate state, so just start the
                // timer for the 500ms. if there's another change within that time
                // interval, nothing happens.
                else {
                    activity.timestamp = System.currentTimeMillis();
                }
            }
        }

        // Recorded on every known reading, even when flat or unchanged, so the next call can tell
        // whether the value held steady.
        activity.realtimeOrientation = newOrientation;
    }

}
