/*
 * Posted by the controller's showStep to set up one test shot. It records the step, registers the
 * controller as the activity's bitmap callback and starts a picture, whose result arrives in the
 * controller's onBitmap.
 */
package com.evernote.android.multishotcamera;

import android.view.View;

/**
 * @see Runnable
 */
final class RotationFixStepRunnable implements Runnable {

	/**
	 * @see RotationFixController
	 */
	final RotationFixController controller;

	/**
	 * Step index
	 */
	final int step;

	/**
	 * Constructor
	 *
	 * @param controller The {@link RotationFixController}
	 * @param step       Step index
	 */
	RotationFixStepRunnable(final RotationFixController controller, final int step) {
		this.controller = controller;
		this.step = step;
	}

	@Override
	public final void run() {
		this.controller.step = this.step;
		this.controller.activity.bitmapCallback = this.controller;
		// Reset first so that step 1 is always taken with no extra rotation.
		this.controller.activity.extraRotation = 0;

		if (this.controller.step == 1) {
			this.controller.firstProgress.setVisibility(View.VISIBLE);
			this.controller.firstImageView.setImageBitmap(null);
			this.controller.secondProgress.setVisibility(View.VISIBLE);
			this.controller.secondImageView.setImageBitmap(null);
			this.controller.activity.takePictureWithRotation(false, 0);
		} else {
			this.controller.secondProgress.setVisibility(View.VISIBLE);
			this.controller.secondImageView.setImageBitmap(null);
			// Step 2 adds a quarter turn: 90 degrees for the front camera, -90 for the back one.
			this.controller.activity.extraRotation = (!this.controller.activity.useBackCamera ? 90 : -90);
			this.controller.activity.takePictureWithRotation(false, this.controller.activity.extraRotation);
		}
	}
}
