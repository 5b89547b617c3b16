/*
 * Background job that saves one captured JPEG and reports the resulting paths. On the worker
 * thread it checks the job is still pending, writes the bytes to a raw file and lowers the
 * activity's pending picture count. It may then make a processed copy with exif and thumbnails,
 * before adding the raw file to the gallery, keeping it or deleting it. The result goes to the
 * thumbnail adapter under the job id, and cancellation deletes whatever files were recorded. Both
 * paths end in removeJob.
 */
package com.evernote.android.multishotcamera;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

/**
 * @see AsyncTask
 */
final class SaveImageTask extends AsyncTask {
	/**
	 * @see ThumbnailAdapter
	 */
	private final ThumbnailAdapter adapter;

	/**
	 * @see MultiShotCameraActivity
	 */
	final MultiShotCameraActivity activity;

	/**
	 * Job id
	 */
	private final long jobId;

	/**
	 * Buffered image data
	 */
	private byte[] jpegData;

	/**
	 * Process the image even when the activity would not
	 */
	private final boolean forceProcess;

	/**
	 * Orientation passed on to image processing
	 */
	private int orientation = 0;

	/**
	 * Rotation applied to the raw file before its exif is read
	 */
	private final int rotation;

	/**
	 * Constructor
	 *
	 * @param activity     Owning activity
	 * @param jpegData     Buffered image data
	 * @param adapter      Thumbnail adapter
	 * @param jobId        Job id
	 * @param forceProcess Process the image even when the activity would not
	 * @param orientation  Orientation passed on to image processing
	 * @param rotation     Rotation applied to the raw file
	 */
	public SaveImageTask(final MultiShotCameraActivity activity, final byte[] jpegData, final ThumbnailAdapter adapter, final long jobId, final boolean forceProcess, final int orientation, final int rotation) {
		this.activity = activity;
		this.jpegData = jpegData;
		// The count raised here is lowered after the raw write, or by releasePendingWrite when the
		// task stops before that.
		activity.pictureCount++;
		this.adapter = adapter;
		this.jobId = jobId;
		this.forceProcess = forceProcess;
		this.orientation = orientation;
		this.rotation = rotation;
	}

	/**
	 * Image file to handoff to the next step
	 */
	private File outputFile = null;

	/**
	 * Image paths to handoff to the next step
	 */
	private ImageUtil.ImageSet imageSet = new ImageUtil.ImageSet();

	/**
	 * Content URI from adding the raw file to the gallery; null when gallery saving is off or the
	 * insert returns null.
	 */
	private Uri savedUri = null;

	@Override
	protected final Object doInBackground(final Object[] objects) {
		return this.saveImage();
	}

	private ImageUtil.ImageSet saveImage() {
		// Checked under the pendingJobs lock that removeJob and the adapter also take. A job
		// already removed writes nothing and only releases its count.
		synchronized (this.activity.pendingJobs) {
			if (!this.activity.pendingJobs.containsKey(this.jobId)) {
				this.releasePendingWrite();
				return null;
			}
			// An active job tells the adapter's deleteImage to leave this image's files alone; the
			// task's cancel path deletes them instead.
			this.activity.activeJobIds.add(this.jobId);
		}

		final long startTime = System.currentTimeMillis();

		Log.d("BitmapWorkerTask", "bitmap job doInBackground");

		FileOutputStream fileOutputStream = null;
		try {
			// A null file means none could be created, and the task then ends with a null result.
			this.outputFile = MultiShotCameraActivity.createRawPhotoFile();

			if (this.outputFile == null) {
				Log.d("BitmapWorkerTask", "Error creating media file, check storage permissions: ");
				this.releasePendingWrite();
				return null;
			}

			///region Write JPEG file
			fileOutputStream = new FileOutputStream(this.outputFile);
			fileOutputStream.write(this.jpegData);
			///endregion
		} catch (final FileNotFoundException e) {
			// Write errors are only logged, and the steps below still run on the file path.
			Log.d("BitmapWorkerTask", "File not found: " + e.getMessage());
		} catch (final IOException e) {
			Log.d("BitmapWorkerTask", "Error accessing file: " + e.getMessage());

		} finally {
			// Flushed and closed in finally, so the file is complete before its exif is read
			// below, even after a write error.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (final IOException e) {
					Log.e("BitmapWorkerTask", "exception flushing and closing FileOutputStream", e);
				}
			}
		}

		// Dropping the bytes marks the write as done, which onJobCancelled checks so the count is
		// not lowered twice.
		this.jpegData = null;
		{
			// When the count is exactly 2 the decrement is posted to the activity handler together
			// with hideSpinner; otherwise it is lowered here on the worker thread.
			if (this.activity.pictureCount == 2) {
				this.activity.handler.post(new DecrementPendingSaveRunnable(this));
			} else {
				this.activity.pictureCount--;
			}

			this.imageSet.fullSizeRawPath = this.outputFile.getAbsolutePath();
		}

		// Cancellation is checked between stages; each early return hands back the set built so
		// far, whose files the cancel path deletes.
		if (this.isCancelled()) {
			return this.imageSet;
		} else {
			Log.d("BitmapWorkerTask", "total time write out raw image file=" + (System.currentTimeMillis() - startTime));
		}

        final int orientation = this.orientation;
        final ExifHelper exifHelper = new ExifHelper();
        {
            // A non-zero rotation is written into the raw file's exif first, so the exif read next
            // already includes it.
            if (this.rotation != 0) {
                ImageUtil.applyRotationFixToExif(this.outputFile, this.rotation);
            }

            exifHelper.readExif(this.outputFile.getAbsolutePath());

            Log.d("BitmapWorkerTask", "read original location");

            MediaHelper.readLocation(this.outputFile.getAbsolutePath());

            Log.d("BitmapWorkerTask", "save exif - rotation=" + exifHelper.orientation);

            final int clockwiseRotation = ImageUtil.exifOrientationToDegrees(exifHelper.orientation);

            ///region Process image
            String fullSizedImagePath;
            fullSizedImagePath = this.outputFile.getAbsolutePath();
            // The processed copy is made only when a result size was requested or forceProcess is
            // set. Otherwise the local path stays the raw file and fullSizedPath is not set here.
            if (this.activity.hasReturnedResolution || this.forceProcess) {
                try {
                    fullSizedImagePath = MultiShotCameraActivity.createPhotoFile().getAbsolutePath();

                    Log.d("BitmapWorkerTask", "try to save=" + this.outputFile + " ================================================");

                    final ImageUtil.ImageSize limitSize;
                    // A square result limits both sides to the shorter requested side, so 1920 by
                    // 1080 becomes 1080 by 1080. With only forceProcess set there is no limit.
                    if (this.activity.hasReturnedResolution) {
                        if (this.activity.isSquare) {
                            final int minImageSize = Math.min(this.activity.returnedResolution.width, this.activity.returnedResolution.height);
                            limitSize = new ImageUtil.ImageSize(minImageSize, minImageSize);
                        } else {
                            limitSize = this.activity.returnedResolution;
                        }
                    } else {
                        limitSize = null;
                    }

                    if (this.isCancelled()) {
                        return this.imageSet;
                    }
                    // Processing is serialised across tasks by locking on the ImageUtil class, and
                    // cancellation is checked again because it may have happened while waiting.
                    synchronized (ImageUtil.class) {
                            if (this.isCancelled()) {
                                return this.imageSet;
                            }

                            // The fifth argument is true for the front camera. A null result
                            // becomes an exception, so the catch below logs it and fullSizedPath
                            // is left as it was. publishResult checks that field for failure.
                            if (ImageUtil.savePhotoByLibjpeg(
                                    this.outputFile,
                                    this.activity.isSquare,
                                    this.forceProcess,
                                    orientation,
                                    this.activity.useBackCamera ?
                                            false : true,
                                    new File(fullSizedImagePath),
                                    limitSize
                                            ) == null) {
                                throw new IOException("processed image not saved");
                            }
                    }

					Log.d("BitmapWorkerTask", "restore exif");
					if (this.activity.useBackCamera) {
						exifHelper.writeExifAttributes(this.outputFile.getAbsolutePath(), true);
					}

					// Writes exif to the processed file through the same helper that read the raw
					// file's exif above.
					exifHelper.writeExif(fullSizedImagePath);
					Log.d("BitmapWorkerTask", "read imagePath location");

					MediaHelper.readLocation(fullSizedImagePath);

					this.imageSet.fullSizedPath = fullSizedImagePath;

					if (this.isCancelled()) {
						return this.imageSet;
					}


					///region Post process pipeline
					if (this.activity.thumbnailSizes == null || this.activity.thumbnailSizes.size() <= 0 || !this.activity.generateExtraImages) {
						// With no thumbnail sizes, or extra images turned off, only the processed
						// path is wrapped; otherwise generateThumbnails builds the set. Either way
						// imageSet becomes a new object, so the raw path is assigned again below.
						imageSet = new ImageUtil.ImageSet(fullSizedImagePath);
					} else {
						imageSet = ImageUtil.generateThumbnails(fullSizedImagePath, this.activity.thumbnailSizes);
					}

					///endregion
				} catch (Exception e) {
					// Any processing error is logged, and the task goes on to the gallery step
					// with the raw file.
					Log.e("BitmapWorkerTask", "Exception processing image ", e);
				}
			}
			///endregion


            try {
                this.imageSet.fullSizeRawPath = this.outputFile.getAbsolutePath();

                if (this.isCancelled()) {
                    return this.imageSet;
                }

                // The first matching rule decides the raw file: add it to the gallery, keep it for
                // the raw directory, or delete it when a result size was requested. If none
                // matches, its path is kept.
                if (this.activity.addToGallery) {
                    ///region Save photo
                    Log.d("BitmapWorkerTask", "add this photo to gallery: " + this.outputFile.getAbsolutePath());

                    this.savedUri = GalleryHelper.addImage(this.activity.contentResolver, this.activity.lastLocation, clockwiseRotation, this.outputFile);
                    if (this.savedUri != null) {
                        MediaHelper.notifyNewImage(this.activity, this.savedUri);
                    }

                    {
                        this.imageSet.fullSizeRawPath = this.outputFile.getAbsolutePath();
                        this.imageSet.contentUri = this.savedUri;
                    }
                    ///endregion
                } else if (this.activity.hasRawDirectory) {
                    ///region Keep raw
                    this.imageSet.fullSizeRawPath = this.outputFile.getAbsolutePath();
                    ///endregion
                } else if (this.activity.hasReturnedResolution) {
                    ///region Cleanup if not saving to gallery or keeping raw files
                    this.imageSet.fullSizeRawPath = "";
                    // The path is blanked so the returned set no longer names the deleted file.
                    this.outputFile.delete();
                    this.outputFile = null;
                    ///endregion
                }

                Log.d("BitmapWorkerTask", "full image path: " + fullSizedImagePath);
            } catch (Exception e) {
                Log.e("BitmapWorkerTask", "Exception processing image ", e);
            }
        }
        Log.d("BitmapWorkerTask", "total time to process image=" + (System.currentTimeMillis() -
                startTime));

        return this.imageSet;
    }

	/**
	 * Lowers the pending write count raised in the constructor, the same way saveImage does after
	 * the raw write, and drops the JPEG bytes as it does, so the count drops once.
	 */
	private void releasePendingWrite() {
		this.jpegData = null;
		if (this.activity.pictureCount == 2) {
			this.activity.handler.post(new DecrementPendingSaveRunnable(this));
		} else {
			this.activity.pictureCount--;
		}
	}

	@Override
	protected final void onCancelled(final Object o) {
		// On Android this runs on the main thread instead of onPostExecute once a cancelled
		// doInBackground returns. The passed result is ignored and this.imageSet is cleaned up
		// instead.
		this.onJobCancelled();
	}

	@Override
	protected final void onCancelled() {
		// Deletes any files recorded so far and removes the job, leaving pictureCount untouched.
		if (this.imageSet != null) {
			// cleanup before removing job
			this.imageSet.delete2(this.activity.contentResolver);
		}

		this.removeJob();
	}

	private void onJobCancelled() {
		if (this.jpegData != null) {
			// cancelled before the raw write lowered the count
			this.releasePendingWrite();
		}
		if (this.imageSet != null) {
			// cleanup before removing job
			this.imageSet.delete2(this.activity.contentResolver);
		}

		this.removeJob();
	}

	/**
	 * Shared by the result and cancel paths. Under the pendingJobs lock it drops the id from both
	 * collections, then has the activity refresh progress and handle the finished job.
	 */
	private void removeJob() {
		Log.d("BitmapWorkerTask", "ready to remove job id: " + this.jobId);

		synchronized (this.activity.pendingJobs) {
			this.activity.activeJobIds.remove(this.jobId);
			this.activity.pendingJobs.remove(this.jobId);
			this.activity.updateProgress();

			Log.d("BitmapWorkerTask", "check job id in bitmap worker");
			this.activity.onJobFinished();

			Log.d("BitmapWorkerTask", "removed job id: " + this.jobId);
			Log.d("BitmapWorkerTask", "number of outstanding jobs=" + this.activity.pendingJobs.size() + "=================================");
			final StringBuffer jobIds = new StringBuffer();
			for (final Long jobId : (Set<Long>)this.activity.pendingJobs.keySet()) {
				jobIds.append(jobId);
				jobIds.append(" ");
			}

			Log.d("BitmapWorkerTask", "job ids: " + jobIds.toString());
		}
	}

	@Override
	protected final void onPostExecute(final Object o) {
		this.publishResult((ImageUtil.ImageSet)o);
	}

	private void publishResult(final ImageUtil.ImageSet imageSet) {
		Log.d("BitmapWorkerTask", "bitmap job onPostExecute");
		// A failed save still goes through updateImageById, which stores the set or deletes its
		// files if the thumbnail is gone. The job is removed either way.
		if (imageSet == null || imageSet.fullSizedPath == null) {
			Log.d("BitmapWorkerTask", "full size image path == null");
			this.activity.showErrorMessage(MenuIds.imageSaveFailed);
		}

		this.adapter.updateImageById(imageSet, this.jobId);

		this.removeJob();
	}
}
