/*
 * Click listener that forwards a tap on any view it is attached to straight to the activity's
 * requestExit.
 */
package com.evernote.android.multishotcamera;

import android.view.View;

final class ActivityTapListener implements View.OnClickListener {
	final MultiShotCameraActivity activity;

	ActivityTapListener(final MultiShotCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		this.activity.requestExit();
	}
}
