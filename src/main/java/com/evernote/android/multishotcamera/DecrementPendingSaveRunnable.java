package com.evernote.android.multishotcamera;

/**
 * @see Runnable
 */
final class DecrementPendingSaveRunnable implements Runnable {

	/**
	 * @see SaveImageTask
	 */
	final SaveImageTask saveTask;

	/**
	 * Constructor
	 *
	 * @param saveTask The saving task
	 */
	DecrementPendingSaveRunnable(final SaveImageTask saveTask) {
		this.saveTask = saveTask;
	}

	@Override
	public final void run() {
		// Runs on the handler's thread. The slot-freed callback runs while the count is still 2.
		this.saveTask.activity.hideSpinner();
		this.saveTask.activity.pictureCount--;
	}
}
