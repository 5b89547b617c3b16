package com.evernote.android.multishotcamera;

import android.view.View;

/**
 * Animates the controls out and the settings panel in. Only the settings layout's visibility
 * changes; the controls layout is just animated.
 */
final class ShowSettingsAnimationListener implements View.OnClickListener {
	final MultiShotCameraActivity activity;

	ShowSettingsAnimationListener(final MultiShotCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		this.activity.leftPanel.startAnimation(this.activity.fadeOutAnimation);
		this.activity.rightPanel.startAnimation(this.activity.slideInAnimation);
		this.activity.rightPanel.setVisibility(View.VISIBLE);
	}
}
