package com.evernote.android.multishotcamera;

import android.view.View;

/**
 * A long press on the settings button opens the rotation-fix screen.
 */
final class RotationFixLongClickListener implements View.OnLongClickListener {
	final MultiShotCameraActivity activity;

	RotationFixLongClickListener(final MultiShotCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(final View view) {
		this.activity.showRotationFix();
		return true;
	}
}
