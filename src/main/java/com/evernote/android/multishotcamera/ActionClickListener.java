/*
 * Click listener that passes every click to the activity's handleActionClick, whichever view was
 * clicked.
 */
package com.evernote.android.multishotcamera;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final MultiShotCameraActivity activity;

    ActionClickListener(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.handleActionClick();
    }

}
