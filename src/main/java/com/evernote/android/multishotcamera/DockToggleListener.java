package com.evernote.android.multishotcamera;

import android.view.View;
import android.widget.RelativeLayout;

final class DockToggleListener implements View.OnClickListener {

    final MultiShotCameraActivity activity;

    DockToggleListener(MultiShotCameraActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {

        // Spacer height is 0 when the dock is hidden, otherwise the dock's width.
        int RHS;

        if (activity.dock.getVisibility() == View.VISIBLE) {
            activity.dock.setVisibility(View.GONE);
            RHS = 0;
            activity.dockButton.showClosed();
        } else {
            activity.dock.setVisibility(View.VISIBLE);
            // Read right after setting VISIBLE, so this is the width from the dock's last layout.
            // It is 0 if the dock was never laid out.
            RHS = activity.dock.getWidth();
            activity.dockButton.showOpen();
        }

        if (activity.dockSpacer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.dockSpacer.getLayoutParams();
            params.height = RHS;
            activity.dockSpacer.setLayoutParams(params);
        }
    }

}
