package com.evernote.android.multishotcamera;

import android.view.View;

/**
 * Passes the clicked view on to the activity's onSnapClick handler.
 */
final class SnapClickListener implements View.OnClickListener {
	final MultiShotCameraActivity activity;

	SnapClickListener(final MultiShotCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		this.activity.onSnapClick(view);
	}
}
