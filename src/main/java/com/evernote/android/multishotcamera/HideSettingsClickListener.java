/*
 * Click handler that fades the left panel back in and makes it visible, slides the right panel
 * out, then tells the activity the settings are hidden.
 */
package com.evernote.android.multishotcamera;

import android.view.View;

final class HideSettingsClickListener implements View.OnClickListener {
	final MultiShotCameraActivity activity;

	HideSettingsClickListener(final MultiShotCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		this.activity.leftPanel.startAnimation(this.activity.fadeInAnimation);
		this.activity.leftPanel.setVisibility(View.VISIBLE);
		this.activity.rightPanel.startAnimation(this.activity.slideOutAnimation);
		this.activity.onSettingsHidden();
	}
}
