/*
 * Toggles the thumbnail grid on click. Hiding the grid collapses the bottom view to zero height
 * and shows the counter's second icon. Showing it sets the bottom view's height to the grid's
 * width and shows the first icon.
 */
package com.evernote.android.multishotcamera;

import android.view.View;
import android.widget.RelativeLayout;

final class DockToggleListener implements View.OnClickListener {

    final MultiShotCameraActivity activity;

    DockToggleListener(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {

        int RHS;

        if (activity.thumbnailGrid.getVisibility() == View.VISIBLE) {
            activity.thumbnailGrid.setVisibility(View.GONE);
            RHS = 0;
            activity.thumbnailCounter.showIconTwo();
        } else {
            activity.thumbnailGrid.setVisibility(View.VISIBLE);
            RHS = activity.thumbnailGrid.getWidth();
            activity.thumbnailCounter.showIconOne();
        }

        // When bottomView is null, only the grid and the counter change.
        if (activity.bottomView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.bottomView.getLayoutParams();
            params.height = RHS;
            activity.bottomView.setLayoutParams(params);
        }
    }

}
