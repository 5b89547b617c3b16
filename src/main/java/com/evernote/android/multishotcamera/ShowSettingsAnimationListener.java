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
		this.activity.controlsLayout.startAnimation(this.activity.controlsHideAnimation);
		this.activity.settingsLayout.startAnimation(this.activity.settingsShowAnimation);
		this.activity.settingsLayout.setVisibility(View.VISIBLE);
	}
}
