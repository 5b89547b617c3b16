/*
 * Background task that deletes the files of one image set through the activity's content resolver
 * and returns null. The set is passed as the first execute argument.
 */
package com.evernote.android.multishotcamera;

import android.os.AsyncTask;

/**
 * @see AsyncTask
 */
final class DeleteImageTask extends AsyncTask {

	/**
	 * @see MultiShotCameraActivity
	 */
	final MultiShotCameraActivity activity;

	/**
	 * Constructor
	 *
	 * @param activity Owning activity
	 */
	DeleteImageTask(final MultiShotCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object[] objects) {
		// Only the first argument is used; any further ones are ignored.
		return this.deleteFiles((ImageUtil.ImageSet)objects[0]);
	}

	private Void deleteFiles(final ImageUtil.ImageSet... imageSets) {
		imageSets[0].delete2(this.activity.contentResolver);
		return null;
	}
}
