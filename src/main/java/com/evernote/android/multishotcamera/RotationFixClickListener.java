/*
 * Handles the four rotation-fix panel buttons, telling them apart by view id. Previous and next
 * move the controller's index around its list of candidate fixes. They copy the chosen pair into
 * the activity's rotationFix and reverseRotation fields and restart the test shots with
 * showStep(1). Save stores both values in preferences, then closes with hideRotationFix(false);
 * cancel closes with hideRotationFix(true).
 */
package com.evernote.android.multishotcamera;

import android.util.Log;
import android.util.Pair;
import android.view.View;

final class RotationFixClickListener implements View.OnClickListener {

	final RotationFixController controller;

	RotationFixClickListener(final RotationFixController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(final View view) {
		///region Towards first
		if (view.getId() == ViewIds.rotationFixPrevious) {
			// Steps backwards with wrap-around: with the eight built steps, index 0 goes to 7 and
			// index 3 goes to 2.
			this.controller.currentIndex =
				(this.controller.currentIndex == 0) ?
					this.controller.steps.size() - 1 :
					this.controller.currentIndex - 1;
			// Coming back to the index the panel opened on means every candidate was shown; this
			// is only logged and stepping goes on.
			if (this.controller.currentIndex ==
				this.controller.startStep) {
				// wrapped around
				Log.d("MultiShotCameraActivity", "went through all steps!");
			}
			// A pair holds the reverse flag first and the degrees second, so these casts rely on
			// that order.
			final Pair pair = (Pair)this.controller.steps.get(this.controller.currentIndex);
			this.controller.activity.rotationFix = ((Integer)pair.second).intValue();
			this.controller.activity.reverseRotation = ((Boolean)pair.first).booleanValue();
			Log.d("MultiShotCameraActivity", "apply rotation fix=" + this.controller.activity.rotationFix + " reverse=" + this
				.controller.activity.reverseRotation);

			this.controller.showStep(1);
			///endregion
		} else if (view.getId() == ViewIds.rotationFixNext) {
			///region Towards last
			this.controller.currentIndex = (this.controller.currentIndex + 1) % this.controller.steps.size();
			// The index was just advanced modulo the step count, so 7 of 8 wraps to 0.
			if (this.controller.currentIndex == this.controller.startStep) {
				// wrapped around
				Log.d("MultiShotCameraActivity", "went through all steps!");
			}
			final Pair pair = (Pair)this.controller.steps.get(this.controller.currentIndex);
			this.controller.activity.rotationFix = ((Integer)pair.second).intValue();
			this.controller.activity.reverseRotation = ((Boolean)pair.first).booleanValue();
			Log.d("MultiShotCameraActivity", "apply rotation fix=" + this.controller.activity.rotationFix + " reverse=" + this
				.controller.activity.reverseRotation);

			this.controller.showStep(1);
			///endregion
		} else if (view.getId() == ViewIds.rotationFixSave) {
			///region Save
			this.controller.disableButtons();
			Log.d("MultiShotCameraActivity", "saving rotation of " + this.controller.activity.rotationFix + " reverseRotation=" + this
				.controller.activity.reverseRotation);
			// Each preference gets its own edit and commit, and both are written before the panel
			// is hidden.
			this.controller.activity.preferenceRouter.edit().putInt("pref_camera_rotation_fix_key", this.controller.activity.rotationFix).commit();
			this.controller.activity.preferenceRouter.edit().putBoolean("pref_camera_reverse_rotation_key", this.controller.activity.reverseRotation).commit();

			this.controller.activity.hideRotationFix(false);
			///endregion
		} else if (view.getId() == ViewIds.rotationFixCancel) {
			///region Cancel
			this.controller.activity.hideRotationFix(true);
			///endregion
		}
	}
}
