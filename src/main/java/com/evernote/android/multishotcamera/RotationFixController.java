/*
 * Runs the camera rotation-fix panel, which offers eight candidate fixes, each a reverse flag
 * paired with 0, 90, 180 or 270 degrees. For the current candidate it takes two test shots and
 * shows each result as a thumbnail. show() finds the activity's current fix in the list and posts
 * step 1 through showStep. The posted runnable registers this controller as the activity's bitmap
 * callback and takes a picture. onBitmap fills one thumbnail, then either posts step 2 or clears
 * the callback and re-enables the buttons. hide closes the panel; applyAndHide first restores the
 * fix that was active when it opened.
 */
package com.evernote.android.multishotcamera;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.evernote.android.multishotcamera.ui.RotateImageView;
import com.evernote.android.multishotcamera.ui.RotateLayout;

import java.util.ArrayList;
import java.util.List;

final class RotationFixController implements BitmapCallback {
	final MultiShotCameraActivity activity;

	/**
	 * First {@link RotateImageView}, shows the thumbnail of step 1
	 */
	RotateImageView firstImageView;

	/**
	 * Second {@link RotateImageView}, shows the thumbnail of step 2
	 */
	RotateImageView secondImageView;

	/**
	 * First progress bar
	 */
	ProgressBar firstProgress;
	/**
	 * Second progress bar
	 */
	ProgressBar secondProgress;

	/**
	 * Button to show previous fix
	 */
	View prevButton;
	/**
	 * Button to show next fix
	 */
	View nextButton;

	/**
	 * Button to cancel
	 */
	View cancelButton;
	/**
	 * Button to save
	 */
	View saveButton;

	/**
	 * Main layout to rotate
	 */
	private RotateLayout rotationLayout;

	/**
	 * Thumbnail step in progress: 1 for the first image, 2 for the second image taken at a 90 degree
	 * rotation
	 */
	int step;

	/**
	 * Index of the starting configuration
	 */
	int startStep;

	/**
	 * Index into {@link #steps}
	 */
	int currentIndex;

	/**
	 * First part of every pair is reverse rotation, second part is rotation fix in degrees
	 */
	final List steps;

	/**
	 * Views are inflated before the steps are built; both are done here because show() and every
	 * click read the layout and the list.
	 */
	public RotationFixController(final MultiShotCameraActivity activity) {
		this.activity = activity;
		this.step = 0;
		this.startStep = 0;
		this.currentIndex = 0;
		this.steps = new ArrayList();

		this.inflateViews();
		this.buildSteps();
	}

	private void inflateViews() {
		// Inflated with no parent, hidden and added to the activity's root layout, so the panel
		// exists from construction but stays unseen until show().
		this.rotationLayout = (RotateLayout)this.activity.inflater.inflate(LayoutIds.rotationFix, null);
		this.rotationLayout.setVisibility(View.GONE);
		this.activity.rootLayout.addView(this.rotationLayout);
		this.firstImageView = (RotateImageView)this.rotationLayout.findViewById(ViewIds.rotationFixFirstImage);
		this.firstProgress = (ProgressBar)this.rotationLayout.findViewById(ViewIds.rotationFixFirstProgress);
		this.secondImageView = (RotateImageView)this.rotationLayout.findViewById(ViewIds.rotationFixSecondImage);
		// The second thumbnail is always drawn turned 90 degrees; its shot is taken with an extra
		// 90 or -90 degree rotation.
		this.secondImageView.setOrientation(90);
		this.secondProgress = (ProgressBar)this.rotationLayout.findViewById(ViewIds.rotationFixSecondProgress);
		this.prevButton = this.rotationLayout.findViewById(ViewIds.rotationFixPrevious);
		this.nextButton = this.rotationLayout.findViewById(ViewIds.rotationFixNext);
		this.cancelButton = this.rotationLayout.findViewById(ViewIds.rotationFixCancel);
		this.saveButton = this.rotationLayout.findViewById(ViewIds.rotationFixSave);

		final RotationFixClickListener rotationFixClick = new RotationFixClickListener(this);

		this.prevButton.setOnClickListener(rotationFixClick);
		this.nextButton.setOnClickListener(rotationFixClick);
		this.cancelButton.setOnClickListener(rotationFixClick);
		this.saveButton.setOnClickListener(rotationFixClick);
	}

	/**
	 * Save, previous and next are disabled while shots run; cancel is not touched, so the panel
	 * can still be closed.
	 */
	final void disableButtons() {
		this.saveButton.setEnabled(false);
		this.prevButton.setEnabled(false);
		this.nextButton.setEnabled(false);
	}

	private void enableButtons() {
		this.saveButton.setEnabled(true);
		this.prevButton.setEnabled(true);
		this.nextButton.setEnabled(true);
	}

	/**
	 * Indices 0 to 3 are fixes of 0, 90, 180 and 270 degrees without reverse, and 4 to 7 the same
	 * with reverse. show() locates a pair by equality and the listener wraps by index over this
	 * list.
	 */
	private void buildSteps() {
		this.steps.add(new Pair(Boolean.valueOf(false), Integer.valueOf(0)));
		this.steps.add(new Pair(Boolean.valueOf(false), Integer.valueOf(90)));
		this.steps.add(new Pair(Boolean.valueOf(false), Integer.valueOf(180)));
		this.steps.add(new Pair(Boolean.valueOf(false), Integer.valueOf(270)));
		this.steps.add(new Pair(Boolean.valueOf(true), Integer.valueOf(0)));
		this.steps.add(new Pair(Boolean.valueOf(true), Integer.valueOf(90)));
		this.steps.add(new Pair(Boolean.valueOf(true), Integer.valueOf(180)));
		this.steps.add(new Pair(Boolean.valueOf(true), Integer.valueOf(270)));
	}

	/**
	 * The buttons go off at once, but the shot is posted to the activity's handler, so it runs
	 * after the current callback returns.
	 */
	final void showStep(final int step) {
		this.disableButtons();
		this.activity.handler.post(new RotationFixStepRunnable(this, step));
	}

	@Override
	public final void onBitmap(final Bitmap bitmap) {
		Log.d("MultiShotCameraActivity", "onThumbnailDone");
		// A null bitmap or an already hidden panel ends the sequence; dropping the callback stops
		// later pictures from reaching this controller.
		if (bitmap == null || this.rotationLayout.getVisibility() != View.VISIBLE) {
			// it was either canceled or failed
			this.activity.bitmapCallback = null;
			this.enableButtons();
		} else {
			// Step 1 fills the first thumbnail and chains to step 2; step 2 fills the second and
			// finishes; any other step value just finishes.
			if (this.step == 1) {
				this.firstProgress.setVisibility(View.GONE);
				this.firstImageView.setImageBitmap(bitmap);
				this.showStep(2);
			} else if (this.step == 2) {
				this.secondProgress.setVisibility(View.GONE);
				this.secondImageView.setImageBitmap(bitmap);
				this.activity.bitmapCallback = null;
				this.enableButtons();
			} else {
				this.activity.bitmapCallback = null;
				this.enableButtons();
			}
		}
	}

	public final void show() {
		if (this.rotationLayout.getVisibility() != View.VISIBLE) {
			this.rotationLayout.setOrientation(this.activity.getUIRotation());
			this.rotationLayout.setVisibility(View.VISIBLE);

			// Pair equality compares both members, so reverse false with fix 180 gives index 2,
			// and a pair not in the list gives -1.
			this.currentIndex = this.steps.indexOf(new Pair(Boolean.valueOf(this.activity.reverseRotation), Integer.valueOf(this
					.activity.rotationFix)));

			// An unknown fix is replaced by the first step, and that step is also written back to
			// the activity.
			if (this.currentIndex == -1) {
				Log.d("MultiShotCameraActivity", "couldn't find step, start at 0");
				this.currentIndex = 0;
				this.activity.reverseRotation = false;
				this.activity.rotationFix = 0;
			}

			Log.d("MultiShotCameraActivity", "Camera Rotation Fix starting step: " + this.currentIndex);

			this.startStep = this.currentIndex;
			this.showStep(1);
		}
	}

	/**
	 * Returns true only if the panel was visible, in which case both thumbnails are cleared.
	 */
	final boolean hide() {
		boolean wasHidden = false;
		if (this.rotationLayout.getVisibility() == View.VISIBLE) {
			this.rotationLayout.setVisibility(View.GONE);
			this.firstImageView.setImageDrawable(null);
			this.secondImageView.setImageDrawable(null);
			wasHidden = true;
		}
		return wasHidden;
	}

	final boolean applyAndHide() {
		boolean wasHidden = false;
		if (this.rotationLayout.getVisibility() == View.VISIBLE) {
			// Restores the fix recorded when the panel opened, undoing any stepping done since,
			// and then hides the panel.
			final Pair currentFix = (Pair)this.steps.get(this.startStep);
			this.activity.reverseRotation = ((Boolean)currentFix.first).booleanValue();
			this.activity.rotationFix = ((Integer)currentFix.second).intValue();
			this.hide();
			wasHidden = true;
		}
		return wasHidden;
	}

	public final void rotateLayout(final int rotation) {
		this.rotationLayout.setOrientation(rotation);
	}
}
