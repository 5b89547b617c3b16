package com.evernote.android.multishotcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.util.FloatMath;
import android.util.Log;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Methods for dealing with bitmaps and other image utility methods.
 *
 */
public class ImageUtil {
    /**
     * Upper bound on the decode sample size in generateThumbnails. Each retry after running out
     * of memory raises the sample size by one until it passes this value.
     */
    private static final String TAG = "ImageUtil";
	
    private static final int MAX_IMAGE_SIZE = 5;
    
    private static final int JPEG_QUALITY = 80;
	
	/**
	 * Held while decoding in generateThumbnails, on top of the ImageUtil.class lock that its
	 * synchronized signature already takes.
	 */
	private static final Object thumbnailLock = new Object();
	
	/**
	 * The amount of allowed heap memory to be used when decoding and crop a bitmap region.
	 */
	private static long memoryLimit = Runtime.getRuntime().maxMemory() / 4;
	
	private static final Object imageLock = new Object();
    
    /**
     * Creates a squared bitmap from the given bitmap.  This method will crop from
     * the middle of the image.  The original bitmap isn't modified.
     * @return dstBitmap - may return the same bitmap
     */
    public static Bitmap cropToSquare(Bitmap srcBitmap) {
        // Half the difference between the sides, so the square is centred. 640x480 gives inset 80
        // and a 480x480 crop starting at x=80; equal sides give inset 0.
        int inset = Math.abs(srcBitmap.getWidth() - srcBitmap.getHeight())/2;
        int size = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
        Bitmap dstBitmap;
        if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
        	dstBitmap = Bitmap.createBitmap(srcBitmap, inset, 0, size, size);
        } else {
            dstBitmap = Bitmap.createBitmap(srcBitmap, 0, inset, size, size);
        }
        return dstBitmap;
    }
    
    /**
     * Converts the EXIF orientation of the file to corrective degrees, and a missing tag gives 0.
     * An IOException from reading the EXIF data goes to the caller.
     */
    private static int getRotateDegrees(String filePath) throws IOException {
    	int rotateDegrees = 0;
    	
		ExifInterface exif = new ExifInterface(filePath);
		String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		if (orientation != null) {
			rotateDegrees = exifOrientationToDegrees(orientation);
		}
		
    	Log.d(TAG, "getRotateDegrees=" + rotateDegrees);
    	
    	return rotateDegrees;
    }
    
    /**
     * Returns the number degrees resulting from the exif orientation value.  Undoing the 90 or
     * 270 degree rotate the orientation value implies.
     * @param orientationStr value from the ExifInterface.TAG_ORIENTATION tag.  Typically this
     *  will be one of the ExifInterface.ORITENTATION_XXX constants.
     * @return the corrective number of degrees to undo the rotation the exif orientation implies
     */
    public static int exifOrientationToDegrees(String orientationStr) {
    	int degrees = 0;
    	
    	if (orientationStr != null) {
    		int orientation = 0;
    		// An unparseable value is logged and left at 0, which yields 0 degrees.
    		try {
    			orientation = Integer.parseInt(orientationStr);
    		} catch (Exception ex) {
    			Log.e(TAG, "Error parsing exif orientation value", ex);
    			ex.printStackTrace();
    		}
    		// Only the three pure rotations map to degrees. Mirrored and transposed orientations
    		// fall through to default and return 0.
    		if (orientation > ExifInterface.ORIENTATION_NORMAL) {
		    	switch (orientation) {
		    		case ExifInterface.ORIENTATION_ROTATE_90:
		    			degrees = 90;
		    			break;
		    		case ExifInterface.ORIENTATION_ROTATE_180:
		    			degrees = 180;
		    			break;
		    		case ExifInterface.ORIENTATION_ROTATE_270:
		    			degrees = 270;
		    			break;
		    		default:
		    			break;
		    	}
    		}
    	}
    	
    	return degrees;
    }
    
    /**
     * Flip the bitmap horizontally.  Returns the flipped bitmap.
     */
    private static Bitmap flipHorizontally(Bitmap srcBitmap) {
    	// createBitmap sizes the output to the mapped bounds, so the mirrored image keeps the
    	// source width and height.
    	Matrix matrix = new Matrix();
    	matrix.postScale(-1, 1);
    	Bitmap flippedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    	return flippedBitmap;
    }
    
    /**
     * Reads only the header, so no pixels are allocated; the result carries outWidth and
     * outHeight. For a file that can't be decoded, BitmapFactory sets both to -1.
     */
    private static BitmapFactory.Options decodeBounds(File file) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    	return options;
    }
    
    /**
     * Generate a thumbnail for the given jpeg data.  If rotatedDegrees is other than 0, then the thumbnail
     * is rotated to match the rotation.  If square is true, then a square portion of the thumbnail will
     * be used rather than the recorded image aspect ratio.
     * @param frontCamera flips the thumbnail horizontally
     * @return the thumbnail or null on error
     */
    public static Bitmap generateThumbnail(byte[] jpegData, boolean square, int rotateDegrees,
    	int lastPhotoOrientation, boolean frontCamera) {
		Log.d(TAG, "generateThumbnail rotateDegrees=" + rotateDegrees +
			" lastPhotoOrientation=" + lastPhotoOrientation + " flip=" + frontCamera);
    	// Orientation 0 or 180 counts as landscape. shortest and longest come from the decoded
    	// bitmap before rotation and flipping, and give the crop size and offset below.
    	final boolean isLandscape = (lastPhotoOrientation == 0 ||
    		lastPhotoOrientation == 180);
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        // Aims for roughly 128 pixels on the shorter side; see calculateInSampleSize for how the
        // factor is picked.
        options.inSampleSize = calculateInSampleSize(options, 128, 128);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Undecodable data returns null here. The first dereference inside the try then lands in
        // the catch, so the method returns null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
    	
    	Bitmap originalBitmap = bitmap;
    	
    	try {
			int width = (isLandscape) ? bitmap.getWidth() : bitmap.getHeight();
			int height = (isLandscape) ? bitmap.getHeight() : bitmap.getWidth();
	    	int shortest = Math.min(width, height);
	    	int longest = Math.max(width, height);
	    	
			// rotateBitmap recycles the decoded bitmap when it makes a new one. After this,
			// originalBitmap serves only for the identity check in the log and must not be drawn.
			if (rotateDegrees != 0) {
				bitmap = rotateBitmap(bitmap, rotateDegrees);
			}
			
			if (frontCamera) {
				bitmap = flipHorizontally(bitmap);
			}
			
			// Square crop of shortest x shortest. Orientations 0 and 90 keep the top-left corner.
			// 180 and 270 keep the far end: the right side of a wide bitmap or the bottom of a
			// tall one. Any other orientation value leaves the bitmap uncropped.
			if (square) {
			    Log.d(TAG, "isSquare, rotatedDegrees: " + rotateDegrees + " lastPhotoOrienation: " + lastPhotoOrientation + 
			        " longest=" + longest + " shortest=" + shortest + " bitmapW=" + bitmap.getWidth() + " bitmapH=" + bitmap.getHeight());
				int yOffset = 0;
				int xOffset = 0;
				// crop image.  assuming image is in landscape mode
				switch (lastPhotoOrientation) {
					case 0:
						// assuming no rotating has occurred, we capped the width at the front.  The height
						// is square.
						yOffset = 0;
						xOffset = 0;
						bitmap = cropBitmapRegion(bitmap, 0, 0, shortest, shortest);
						break;
					case 90:
						// assuming no rotating has occurred, we capped the height at the top.  The width
						// is square.
						xOffset = 0;
						yOffset = 0;
						bitmap = cropBitmapRegion(bitmap, 0, 0, shortest, shortest);
						break;
					case 270:
					case 180:
						// assuming the image has been rotated the height should be capped from the top.
						yOffset = 0;
						// Tall 120x160 bitmap: the crop starts at y=160-120=40. A wide 160x120
						// bitmap starts at x=40.
						if (bitmap.getHeight() > bitmap.getWidth()) {
						    xOffset = 0; // 270 degrees
						    yOffset = longest - shortest;
						    bitmap = cropBitmapRegion(bitmap, xOffset, yOffset, shortest, shortest);
						} else {
						    yOffset = 0;
	                        xOffset = longest - shortest; // 180 degrees
	                        bitmap = cropBitmapRegion(bitmap, xOffset, yOffset, shortest, shortest);
						}
						break;
				}
			
			}
			
			Log.d(TAG, "returned original thumbnail: " + (bitmap == originalBitmap));
    	} catch (Exception ex) {
    		// Any failure, such as crop bounds outside the bitmap or a null decode, returns null
    		// rather than a partial thumbnail.
    		ex.printStackTrace();
    		bitmap = null;
    	}
		return bitmap;
    }
    

    /**
     * Crop a region from the src.  This function first gets the pixels from
     * the source bitmap and then creates a new bitmap from those pixels.  The
     * x, y aren't modified if the crop width or height are outside the src bounds.
     * @param srcBitmap
     * @param x left of the region
     * @param y top of the region
     * @param cropWidth
     * @param cropHeight
     * @return the cropped bitmap
     */
    private static Bitmap cropBitmapRegion(Bitmap srcBitmap, int x, int y, int cropWidth, int cropHeight) {
        Bitmap result = null;
        final int srcWidth = srcBitmap.getWidth();
        final int srcHeight = srcBitmap.getHeight();
        
        Log.d(TAG, "createBitmap srcW=" + srcWidth + " srcH=" + srcHeight + " x=" + x + " y=" + y +
            " width=" + cropWidth + " height" + cropHeight);
        // Pixels are copied into a new buffer with stride cropWidth, so the result never shares
        // memory with srcBitmap. The buffer costs cropWidth*cropHeight ints: 480x480 is 921,600
        // bytes. getPixels throws IllegalArgumentException when the region leaves the source
        // bounds.
        int[] pixels = new int[cropWidth * cropHeight];
        srcBitmap.getPixels(pixels, 0, cropWidth, x, y, cropWidth, cropHeight);
        result = Bitmap.createBitmap(pixels, cropWidth, cropHeight, srcBitmap.getConfig());
        
        return result;
    }

    
    /**
     * Returns the closest snapped value of the inValue to the outValue.  Photo orientation is
     * kept to one of 0, 90, 180 or 270 degrees.
     * @param inValue orientation value of the photo taken
     * @param outValue the outValue that is being phased over to the inValue rotation.
     * @return the snapped rotation in degrees
     */
    public static int getSnappedRotation(int inValue, int outValue) {
    	int rotateDegrees = inValue;
    	int snappedRotation = 0;
    	// ORIENTATION_UNKNOWN is treated as a reading of 0.
    	if (rotateDegrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
    		rotateDegrees = 0;
    	}
    	rotateDegrees = rotateDegrees % 360;
    	int outValueMod = outValue % 360;
    	int rotateDiff = Math.abs(rotateDegrees - outValueMod);
    	// Hysteresis: while the new reading is within 70 degrees of the current value, the current
    	// value is kept. Otherwise the reading snaps to its 90-degree sector, and readings in
    	// [315,360) or [0,45) end as 0. The difference isn't taken around the circle, so 10
    	// against 300 counts as 290 apart. Examples: in=120,out=90 stays 90; in=200,out=90 gives
    	// 180; in=330,out=0 gives 0.
    	if (rotateDiff < 70) {
    		snappedRotation = outValueMod % 360;
    	} else if (rotateDegrees >= 45 && rotateDegrees < 135) {
        	snappedRotation = 90;
    	} else if (rotateDegrees >= 135 && rotateDegrees < 225) {
    		snappedRotation = 180;
    	} else if (rotateDegrees >= 225 && rotateDegrees < 315) {
    		snappedRotation = 270;
    	} 
    	return snappedRotation;
    }

	/**
	 * Divides the shorter side by the matching requested dimension and floors it. 3264x2448
	 * against 128x128 gives floor(2448/128)=19, and the decoder may round that down to a power of
	 * two. If only the longer side exceeds the request, the result can be 0: 200x100 gives
	 * floor(100/128)=0, which BitmapFactory treats like 1. Images already within bounds keep 1.
	 */
	private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
		Log.d(TAG, "calculateInSampleSize width=" + options.outWidth + " height=" + options.outHeight);
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
        	if (width > height) {
        		inSampleSize = (int) FloatMath.floor((float) height / reqHeight);
        	} else {
        		inSampleSize = (int) FloatMath.floor((float) width / reqWidth);
        	}
        }

        return inSampleSize;
    }

    private static Bitmap rotateBitmap(Bitmap srcBitmap, int degrees) {
       return rotateBitmapRecycling(srcBitmap, degrees, true);
    }
    
    /**
     * 0 degrees returns srcBitmap itself and never recycles it. Otherwise a new bitmap comes back,
     * with its sides swapped for 90 and 270. With recycleSrc the source is recycled and can't be
     * drawn afterwards.
     */
    public static Bitmap rotateBitmapRecycling(Bitmap srcBitmap, int degrees, boolean recycleSrc) {
        Bitmap newBitmap = srcBitmap;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, false);
            if (recycleSrc) {
                // recycle the source bitmap
                srcBitmap.recycle();
                System.gc();
            }
        } 
        return newBitmap;
    }
    
    /**
     * Generate smaller sized versions of the full sized image.  The smaller images are written
     * next to the full sized image.
     * @param fullSizedImagePath the full image
     * @param sizes the sizes of the smaller images
     * @return set containing full sized path, and all the smaller images. Or empty imageSet.
     */
    public static synchronized ImageSet generateThumbnails(String fullSizedImagePath,
            List<ImageSize> sizes) {
	    final long totalTimeStart = System.currentTimeMillis();
	    final ImageSet result = new ImageSet(fullSizedImagePath);
		File originalImageFile = new File(fullSizedImagePath);
		File dataDirFile = originalImageFile.getParentFile();
		final String baseFile = originalImageFile.getName();
		try {
		    synchronized (thumbnailLock) {
		    	Log.d(TAG, "generateThumbnails() dataDir=" + dataDirFile.getAbsolutePath() + 
					" originalImage=" + fullSizedImagePath);
					
				Bitmap bitmapImage = null;
				try {
	            	BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inJustDecodeBounds = true;
	            	BitmapFactory.decodeFile(fullSizedImagePath, options);
	            	// The sample size is chosen against the largest requested width and height
	            	// across all sizes, so one decode serves every thumbnail. An empty sizes list
	            	// leaves both at 0. The float division then yields Integer.MAX_VALUE, no
	            	// decode is tried, and the set comes back without thumbnails.
	            	int maxWidth = 0;
	            	int maxHeight = 0;
	            	for (ImageSize size : sizes) {
	            	    maxWidth = Math.max(maxWidth, size.width);
	            	    maxHeight = Math.max(maxHeight, size.height);
	            	}
	            	int inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
	            	Log.d(TAG, "generateThumbnails image size=" + options.outWidth + " starting sampleSize=" + inSampleSize);
					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					// Four bytes per pixel. saveThumbnailFile copies this config from the decoded
					// bitmap via getConfig.
					decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// Retries at coarser sampling until a decode succeeds or the sample size
					// passes MAX_IMAGE_SIZE. A null decode also moves on to the next value.
					// Starting at 3, the sample sizes 3, 4 and 5 are tried.
					while (inSampleSize <= MAX_IMAGE_SIZE) {
						try {
							decodeOptions.inSampleSize = inSampleSize;
							bitmapImage = BitmapFactory.decodeFile(fullSizedImagePath, decodeOptions);
							if (bitmapImage != null) {
                                for (ImageSize size : sizes) {
                                    // A size whose file can't be opened gives a null path and is
                                    // left out of the set; the other sizes are still written.
                                    final String path = generateImage(dataDirFile, baseFile, bitmapImage, size);
                                    if (path != null) {
                                        result.thumbnails.add(new Thumbnail(size, path));
                                    }
                                }
                                Log.d(TAG, "generateThumbnails - success!");
                                // The finally block still recycles bitmapImage on this return. By
                                // then every thumbnail has already been written.
                                return result;
							}
						} catch (OutOfMemoryError outEx) {
							Log.e(TAG, "Ran OUT OF MEMORY generating thumbnails trying sample size of=" + inSampleSize, outEx);
						} finally {
						    if (bitmapImage != null) {
						        bitmapImage.recycle();
						        bitmapImage = null;
			                    System.gc();
						    }
						}
					    // trying to recover from an out of memory error
						inSampleSize++;
					} // while
				} catch (Exception ex) {
					Log.e(TAG, "Error generating thumbnails image=" + fullSizedImagePath, ex);
				}
		    }
		} catch (Exception ex) {
			Log.e(TAG, "Error while generating thumbnails for image=" + fullSizedImagePath, ex);
		} 
		Log.d(TAG, "total to generate thumbnails=" + (System.currentTimeMillis() - totalTimeStart));
		return result;
	}

	private static String generateImage(File dataDirFile, String baseImageFile, Bitmap bitmapImage,
		ImageSize size) throws IOException {
		Log.d(TAG, "generateImage baseFile" + baseImageFile + " size=" + size);
		// The name is the source name up to its last dot, then ImageSize.toString(), then .jpg.
		// IMG_1.jpg at 320x240 becomes IMG_1ImageSize {320x240}.jpg in the same directory. A name
		// without a dot makes substring throw.
		String lowerSizePath = saveThumbnailFile(dataDirFile + "/" +
			baseImageFile.substring(0, baseImageFile.lastIndexOf(".")) + size + ".jpg", bitmapImage, size);
		return lowerSizePath;
	}

    /**
     * Save the bitmap as a file, which is the scaled version of the larger bitmap.
     * @param fileName
     * @param fullSizedBitmap
     * @param size
     * @throws IOException
     * @return the path to the sized file or null
     */
    private static String saveThumbnailFile(String fileName, Bitmap fullSizedBitmap, 
            ImageSize size) throws IOException {
        String sizedFilePath = null;
        final Bitmap.Config config = fullSizedBitmap.getConfig();
        // getConfig returns null when the bitmap's config can't be reported. That case writes
        // nothing and returns null.
        if (config != null) {
			Bitmap scale = Bitmap.createBitmap(size.width, size.height, config);
			// The bitmap is stretched to exactly size.width x size.height, so the aspect ratio is
			// not kept. 1600x1200 into 320x320 gives scaleX 0.2 and scaleY about 0.267.
			float scaleX = (float) size.width / fullSizedBitmap.getWidth();
			float scaleY = (float) size.height / fullSizedBitmap.getHeight();
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(scaleX, scaleY);
			Canvas canvas = new Canvas(scale);
			canvas.setMatrix(scaleMatrix);
			canvas.drawBitmap(fullSizedBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
	        FileOutputStream lowerFileOutputStream = null;
	        try {
	        	lowerFileOutputStream = new FileOutputStream(fileName);
	            scale.compress(Bitmap.CompressFormat.JPEG, 80, lowerFileOutputStream);
	            sizedFilePath = fileName;
	        } catch (IOException ex) {
	        	sizedFilePath = null;
	            Log.w(TAG, "error creating thumbnail of size " + size + " for images " +
                    fullSizedBitmap);
	        } finally {
	            if (lowerFileOutputStream != null) {
	                lowerFileOutputStream.flush();
	                lowerFileOutputStream.close();
	            }
	        }
	        // the scaled bitmap is only released after it was written
	        if (sizedFilePath != null) {
	            scale.recycle();
	            scale = null;
	        }
        } else {
            Log.e(TAG, "generateImage - No bitmap config for  " + fileName);
        }
        return sizedFilePath;
    }
    	
    /**
     * Decodes the image file into a bitmap, optionally cropped to a square, scaled and rotated.
     * @param srcImageFile 
     * @param imageSize size to resize the shortest side
     * @param fullsize crop the image to a square
     * @param rotateDegrees
     * @return the bitmap or null when out of memory
     * @throws IOException 
     */
    private static Bitmap resizeAndCropBitmap(File srcImageFile, ImageSize imageSize, 
    	boolean fullsize, int rotateDegrees, int lastPhotoOrientation, boolean flip) throws IOException {
    	BitmapFactory.Options options = decodeBounds(srcImageFile);
    	int width = options.outWidth;
    	int height = options.outHeight;
    	int shortestSize = Math.min(width, height);
    	int longestSize = Math.max(width, height);
    	int cropStartX = 0;
    	int cropStartY = 0;
    	Log.d(TAG, String.format("flip: %B, rotateDegrees: %d, orientation: %d", flip, rotateDegrees,
    	        lastPhotoOrientation));
    	// Square crop offset; by default the top-left square is kept. Unrotated back-camera shots
    	// keep the right end at 180 and the bottom end at 270. Unrotated front-camera shots keep
    	// the right end at 0 and the bottom at 270. With rotation, only the front camera moves the
    	// crop, to the right end. For 4000x3000 a right-end crop starts at x=1000.
    	if (rotateDegrees == 0) {
            if (!flip) {
                if (lastPhotoOrientation == 180) { 
                    cropStartX = width - shortestSize;
                } else if (lastPhotoOrientation == 270) {
                    cropStartY = height - shortestSize;
                }
            } else {
                if (lastPhotoOrientation == 0) {
                    cropStartX = width - shortestSize;
                } else if (lastPhotoOrientation == 270) {
                    cropStartY = height - shortestSize;
                }
            }
    	} else {
            if (flip) {
                cropStartX = width - shortestSize;
            }
    	}
    	
		Log.d(TAG, String.format("start at: %d, %d.from %dx%d", cropStartX, cropStartY, options.outWidth,
		        options.outHeight));
    	Bitmap scaledBitmap = null;
    	try {
    		final int scaleTo;
    		if (imageSize != null) {
    		    // The request is capped at the shorter source side, so nothing is upscaled. In the
    		    // non-square case the longer side becomes scaleTo: 4000x3000 with width 1024 gives
    		    // 1024x768. imageSize.height is not read.
    		    scaleTo = Math.min(imageSize.width, shortestSize);
    		    width = (int)((options.outWidth > options.outHeight) ? 
                        scaleTo : (((double)options.outWidth / options.outHeight) * scaleTo));
                height = (int)((options.outWidth < options.outHeight) ? 
                    scaleTo : (((double)options.outHeight / options.outWidth) * scaleTo));
    		} else {
    		    // Without imageSize the square has side shortestSize, and the non-square output
    		    // keeps the source dimensions.
    		    scaleTo = shortestSize;
    		}
    		
    		Log.d(TAG, "imageSize=" + imageSize);
    		Log.d(TAG, "shortestSize=" + shortestSize);
    		Log.d(TAG, "requiredSize=" + scaleTo);
    		
    		// crop to square
    		Rect srcRect = new Rect();
    		if (fullsize) {
    			srcRect.set(cropStartX, cropStartY, cropStartX + shortestSize, cropStartY + shortestSize);
    			scaledBitmap = Bitmap.createBitmap(scaleTo, scaleTo, Bitmap.Config.ARGB_8888);
    		} else {
    			// set src rect to the whole image
    		    srcRect.set(0, 0, options.outWidth, options.outHeight);
    		    // A quarter turn swaps the output sides, so the destination is allocated as height
    		    // x width.
    		    if (rotateDegrees == 90 || rotateDegrees == 270) {
    		        // create a dst bitmap with width and height swapped
    		        scaledBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
    		        Log.d(TAG, String.format("final size: %d,  %d", height, width));
    		    } else {
                    scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Log.d(TAG, String.format("final size: %d,  %d", width, height));
    		    }
    		}// if fullsize
    		
    		// now we need to resize bitmap to match the file size used in the processed files
    		scaleAndRotateImage(srcImageFile.getAbsolutePath(), scaledBitmap, srcRect, rotateDegrees,
    		        lastPhotoOrientation);
    	} catch (OutOfMemoryError ex) {
    		// Out of memory returns null, and scaledBitmap is recycled only if it had been
    		// allocated.
    		ex.printStackTrace();
    		Log.e(TAG, "Out of memory error while trying to resize and crop image.  Fall back to 640x640", ex);
    		if (scaledBitmap != null) {
    			scaledBitmap.recycle();
    			scaledBitmap = null;
    			System.gc();
    		}
    	}
		return scaledBitmap;
    }
    
	private static boolean scaleAndRotateImage(String srcImageFile, Bitmap dstBitmap, Rect srcRegionRect, 
	    int rotateDegrees, int lastPhotoOrientation) throws IOException {
		boolean success = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			// not supported before Gingerbread MR1
			return success;
		}
		Log.d(TAG, String.format("degrees: %d, lastOrientation: %d dstBitmap=" + dstBitmap,
			rotateDegrees, lastPhotoOrientation));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapRegionDecoder decoder = null;
		try {
			// make a region decoder to slice up the image into chunks;
		    decoder = BitmapRegionDecoder.newInstance(srcImageFile, true);
	    	Rect srcRegionRect1 = new Rect();
	    	srcRegionRect1.set(0, 0, decoder.getWidth(), decoder.getHeight());
	    	Log.d(TAG, "scaleAndRotatImage()");
	    	if (decoder == null) {
	    		Log.e(TAG, "region decoder is null");
	    	} else if (dstBitmap == null) {
	    		Log.e(TAG, "destination bitmap is null");
	    		return false;
	    	} else if (srcRegionRect.isEmpty() || !srcRegionRect1.contains(srcRegionRect)) {
	    	    Log.e(TAG, "srcRegionRect: " + srcRegionRect1);
	    		Log.e(TAG, "src rect is empty or isn't contained in the region decoder src rect=" + srcRegionRect);
	            Log.e(TAG, "scaleAndRotateImage rect=" + srcRegionRect + " degrees=" + rotateDegrees);
	    	} else {
	    	    long startTime = System.currentTimeMillis();
	    	    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	    	    Canvas canvas = new Canvas(dstBitmap);
	    	    final int srcHeight = srcRegionRect.height();
	    	    final int srcWidth = srcRegionRect.width();
	            int numChunks;
	            // Chunks per side; numChunks squared regions are decoded one at a time to limit
	            // peak memory. Heights 513 to 1023 use 2, anything below 2048 otherwise (512 and
	            // smaller included) uses 4, and larger heights use 8. A 3000-pixel-high region
	            // uses 8x8 chunks of 375 rows.
	            if (srcHeight > 512 && srcHeight < 1024) {
	                numChunks = 2;
	            } else if (srcHeight < 2048) {
	                numChunks = 4;
	            } else {
	                numChunks = 8;
	            }
	    		
	    		final int srcWidthMult = srcWidth / numChunks;
	            final int srcHeightMult = srcHeight / numChunks;
	            final int dstWidthMult = dstBitmap.getWidth()/numChunks;
	            final int dstHeightMult = dstBitmap.getHeight()/numChunks;
	            
	    	    float scaleX;
	    	    float scaleY;
	    	    // For quarter turns each chunk lands rotated, so its source width maps to the
	    	    // destination chunk height and vice versa.
	    	    if (rotateDegrees == 0 || rotateDegrees == 180) {
	    	        scaleX = (float) dstWidthMult / (srcWidthMult);
	                scaleY = (float)dstHeightMult / (srcHeightMult);
	            } else {
	                scaleX = (float) dstHeightMult / (srcWidthMult);
	                scaleY = (float)dstWidthMult / (srcHeightMult);
	            }
	    		
	    		Bitmap dstBitmapChunk = null;
	    		Log.d(TAG, "ratioX=" + scaleX + " ratioY=" + scaleY);
	    		Log.d(TAG, "scaleAndRotateImage rect=" + srcRegionRect + " degrees=" + rotateDegrees);
				Log.d(TAG, "scaleAndRotateImage numChunks" + numChunks + " srcWidthMult = " + 
					srcWidthMult + " srcHeightMult = " + srcHeightMult + 
					" dstWidthMult = " + dstWidthMult + " dstHeightMult = " + dstHeightMult);
	    			    		
	    		Matrix matrix = new Matrix();
	    		if (rotateDegrees != 0) {
	    		    matrix.setRotate(rotateDegrees);
	    		}
	    		// preScale puts the scale before the rotation, so each chunk is scaled and then
	    		// rotated in a single createBitmap pass.
	    		if (scaleX != 1 || scaleY != 1) {
	    		    matrix.preScale(scaleX, scaleY);
	    		}
	    		int col = 0;
	    		int row = 0;
	    		for (int i = 0; i < numChunks; ++i) {
	    			for (int j = 0; j < numChunks; ++j) {
	    			    // Chunk (i, j) is source column i, row j, and the switch picks its cell in
	    			    // the destination grid. At 90, column i becomes row i and row j becomes
	    			    // column numChunks-1-j. 180 reverses both, and 270 mirrors the 90 case.
	    			    // With 4 chunks at 90, chunk (0,0) goes to row 0, column 3.
	    			    switch (rotateDegrees) {
	    			        case 90:
	    			        case -270:
	    			            row = i;
	    			            col = numChunks - 1 - j;
	    			            break;
	    			        case 180:
	    			        case -180:
	    			            row = numChunks - 1 - j;
	    			            col = numChunks - 1 - i;
	    			            break;
	    			        case 270:
	    			        case -90:
	    			            row = numChunks - 1 - i;
	    			            col = j;
	    			            break;
	    			        case 0:
	    			        default:
	    			            row = j;
	    			            col = i;
	    			            break;
	    			    }
	    				Rect currSrcRect = new Rect();
	    				currSrcRect.set(srcRegionRect.left + (i * srcWidthMult), 
	    				    srcRegionRect.top + (j * srcHeightMult), 
	    				    srcRegionRect.left + ((i+1) * srcWidthMult), 
	    				    srcRegionRect.top + ((j+1) * srcHeightMult));
	    				dstBitmapChunk = decoder.decodeRegion(currSrcRect, options);
	    				paint = new Paint();
	    				// free memory
	    				Bitmap rescaledBitmap = Bitmap.createBitmap(dstBitmapChunk, 0, 0, dstBitmapChunk.getWidth(), 
	    				    dstBitmapChunk.getHeight(), matrix, true);
	    				// createBitmap may hand back the same bitmap when the matrix changes
	    				// nothing. The decoded chunk is recycled here only when a copy was made,
	    				// and the checks after drawing cover the other case.
	    				if (dstBitmapChunk != rescaledBitmap) {
    					    dstBitmapChunk.recycle();
    					    dstBitmapChunk = null;
    					}

	    				canvas.drawBitmap(rescaledBitmap, 
	    				    (float) (col) * dstWidthMult, (float) (row) * dstHeightMult, paint);
	    				if (dstBitmapChunk != null) {
	    					if (!dstBitmapChunk.isRecycled()) {
	    						dstBitmapChunk.recycle();
	    						dstBitmapChunk = null;
	    					}
	    				}
    				    if (!rescaledBitmap.isRecycled()) {
    				        rescaledBitmap.recycle();
    				        rescaledBitmap = null;
    				    }
	    			}
	    		}  
	    		success = true;
	        	Log.d(TAG, "time to scale and rotate=" + (System.currentTimeMillis() - startTime));
	    	}
		} finally {
			if (decoder != null) {
				decoder.recycle();
			}
		}
		return success;
	}
	
	/**
	 * Applies the rotation fix to the exif orientation flag of the photo.
	 * @param photoFile
	 * @param rotationFixDegrees
	 */
	public static void applyRotationFixToExif(File photoFile, int rotationFixDegrees) {
        Log.d(TAG, "applyRotationFixToExif() - rotationFixDegrees=" + rotationFixDegrees);
        if (rotationFixDegrees == 0) {
            Log.d(TAG, "applyRotationFixToExif() nothing to do");
        } else {
            try {
                ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
                final String orientationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                int orientation = 0;
                if (orientationStr != null) {
                    try {
                        orientation = Integer.parseInt(orientationStr);
                    } catch (Exception ex) {
                        Log.e(TAG, "Error parsing exif orientation value", ex);
                        ex.printStackTrace();
                    }
                }
                Log.d(TAG, "applyRotationFixToExif() - start orientationId=" + orientation);
                
                // The fix is subtracted from the stored rotation. NORMAL with 90 becomes
                // ROTATE_270, ROTATE_90 with 270 becomes ROTATE_180, and ROTATE_180 with 90
                // becomes ROTATE_90. A missing or unparseable tag counts as NORMAL. Stored values
                // without a case here, and fix values other than 90, 180 and 270, are written back
                // as they are.
                switch (orientation) {
                    case 0:
                    case ExifInterface.ORIENTATION_NORMAL:
                        switch (rotationFixDegrees) {
                            case 90:
                                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                                break;
                            case 180:
                                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                                break;
                            case 270:
                                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                                break;
                        }
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        switch (rotationFixDegrees) {
                            case 90:
                                orientation = ExifInterface.ORIENTATION_NORMAL;
                                break;
                            case 180:
                                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                                break;
                            case 270:
                                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                                break;
                        }
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        switch (rotationFixDegrees) {
                            case 90:
                                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                                break;
                            case 180:
                                orientation = ExifInterface.ORIENTATION_NORMAL;
                                break;
                            case 270:
                                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                                break;
                        }
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        switch (rotationFixDegrees) {
                            case 90:
                                orientation = ExifInterface.ORIENTATION_TRANSPOSE;
                                break;
                            case 180:
                                orientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;
                                break;
                            case 270:
                                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                                break;
                        }
                        break;
                }
                
                Log.d(TAG, "applyRotationFixToExif() - new orientationId=" + orientation);
                // The tag is rewritten even when no case changed it. Errors while saving are only
                // logged.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
                exif.saveAttributes();
            } catch (Exception ex) {
                Log.e(TAG, "Error update exif rotation", ex);
            }
        }
	}
	

    /**
     * Processes the photo (rotation, square crop, scaling) and saves it to dstFile.
     * @param photoFile the source photo
     * @param imageSize the preferred size, or null
     * @return the path of the saved file or null on error
     */
	public static synchronized String savePhotoByLibjpeg(final File photoFile,
        boolean fullResolution, boolean correctRotation, int lastPhotoOrientation,
        boolean isFrontCamera, final File dstFile, final ImageSize imageSize) {
	    final long start = System.currentTimeMillis();
	    String result = null;
        try {
            Log.d(TAG, "savePhotoByLibjpeg=file=" + photoFile + " square=" + fullResolution + " rotate=" + correctRotation);
            // All four static synchronized methods here lock ImageUtil.class, so only one of them
            // runs at a time. This covers savePhotoByLibjpeg, saveProcessedImage,
            // processWithLibjpeg and generateThumbnails. Without correctRotation, or when EXIF
            // can't be read, no rotation is applied.
            int rotateDegrees = 0;
            if (correctRotation) {
                try {
                    rotateDegrees = getRotateDegrees(photoFile.getAbsolutePath());
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
            result = saveProcessedImage(photoFile, fullResolution, rotateDegrees,
                lastPhotoOrientation, isFrontCamera, dstFile, imageSize);
        } finally {
            Log.d(TAG, "savePhotoByLibjpeg=file=" + photoFile + " done == time=" + (System.currentTimeMillis() - start));
        }
        return result;
	}
	

    private static synchronized String saveProcessedImage(final File photoFile,
        boolean fullResolution, int rotateDegrees, int lastPhotoOrientation, boolean isFrontCamera,
        final File dstFile, final ImageSize imageSize) {
        String result = null;
        // Estimated at 4 bytes per pixel, from the requested size when one is given and from the
        // source otherwise. 2048x1536 gives 12,582,912 bytes. With a 64 MB heap, memoryLimit is
        // 16,777,216, so that image goes through resizeAndCropBitmap.
        int sizeImageMem;
        if (imageSize != null) {
            sizeImageMem = imageSize.width * imageSize.height * 4;
        } else {
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), bitmapFactoryOptions);
            sizeImageMem = bitmapFactoryOptions.outWidth * bitmapFactoryOptions.outHeight * 4;
        }
        // The in-memory path needs BitmapRegionDecoder, which starts at Gingerbread MR1. Older
        // releases always go to libjpeg.
        final boolean processInMemory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) &&
                (sizeImageMem < memoryLimit);
        Log.d(TAG, "finalSizeImageMem=" + sizeImageMem + " processInMemory=" + processInMemory);
        if (processInMemory) {
            Log.d(TAG, "resizeRegionPhoto");
            try {
                Bitmap resizedBitmap = resizeAndCropBitmap(photoFile, imageSize, fullResolution, 
                    rotateDegrees, lastPhotoOrientation, isFrontCamera);
                if (resizedBitmap == null) {
                    return null;
                }
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(dstFile);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
                    result = dstFile.getAbsolutePath();
                } catch (IOException ioex) {
                    Log.e(TAG, "failed to write bitmap file", ioex);
                } finally {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    outputStream = null;
                    }
                }
                resizedBitmap.recycle();
                resizedBitmap = null;
            } catch (IOException ioex) {
                Log.e(TAG, "Error saving processed image!", ioex);
                result = null;
            }
        } else {
            try {
                result = processWithLibjpeg(photoFile, fullResolution, rotateDegrees,
                    lastPhotoOrientation, isFrontCamera, dstFile, imageSize);
            } catch (UnsatisfiedLinkError ex) {
                Log.e(TAG, "Error using libjpeg");
                FileUtils.copyFile(photoFile, dstFile);
                result = dstFile.getAbsolutePath();
            }
        }
        return result;
	}

	private static synchronized String processWithLibjpeg(File photoFile, boolean fullResolution,
        int rotateDegrees, int lastPhotoOrientation, boolean isFrontCamera, File dstFile,
        ImageSize imageSize) {
	    String result = null;
	    final String filePath = photoFile.getAbsolutePath();
        try {
            // changed marks that dstFile already holds an intermediate result. Later steps then
            // read and write dstFile in place instead of photoFile.
            boolean changed = false;
            // STEP 1: rotate
            if (rotateDegrees != 0) {
                final long rotateStart = System.currentTimeMillis();
                if (photoFile.exists()) {
                    NativeImageUtil.rotateJpegImage(filePath, dstFile.getAbsolutePath(), rotateDegrees);
                }
                changed = true;
                Log.d(TAG, "time to rotate image (libjpeg)=" + (System.currentTimeMillis() - rotateStart));
            }
        
            // STEP 2: square
            if (fullResolution) {
                final long squareStart = System.currentTimeMillis();
                final BitmapFactory.Options options;
                if (changed) {
                    options = decodeBounds(dstFile);
                } else {
                    options = decodeBounds(photoFile);
                }
                Log.d(TAG, "Input bitmap is of size: " + options.outWidth + "x" + options.outHeight);
                // Offsets are measured on the image after step 1 and follow the unrotated rules of
                // resizeAndCropBitmap.
                int size = Math.min(options.outWidth, options.outHeight);
                int crop_x = 0;
                int crop_y = 0;
                Log.d(TAG, String.format("flip: %B, orientation: %d", isFrontCamera, lastPhotoOrientation));
                 if (!isFrontCamera) {
                     if (lastPhotoOrientation == 180) { 
                         crop_x = options.outWidth - size;
                     } else if (lastPhotoOrientation == 270) {
                         crop_y = options.outHeight - size;
                     }
                 } else {
                     if (lastPhotoOrientation == 0) {
                         crop_x = options.outWidth - size;
                     } else if (lastPhotoOrientation == 270) {
                         crop_y = options.outHeight - size;
                     }
                 } 
                if (changed && dstFile.exists()) {
                    NativeImageUtil.cropJpegImage(dstFile.getAbsolutePath(), dstFile.getAbsolutePath(), crop_x, crop_y,
                        size, size);
                    changed = true; // set changed, because it already has been changed
                } else if (photoFile.exists()) {
                    NativeImageUtil.cropJpegImage(filePath, dstFile.getAbsolutePath(), crop_x, crop_y, size, size);
                    changed = true;
                }
                Log.d(TAG, "time to square image (libjpeg)=" + (System.currentTimeMillis() - squareStart));
            }
            
            BitmapFactory.Options options;
            if (changed) {
                options = decodeBounds(dstFile);
            } else {
                options = decodeBounds(photoFile);
            }
            Log.d(TAG, "Processed bitmap is of size: " + options.outWidth + "x" + options.outHeight);
            
            // STEP 3: resize image
            if (imageSize != null) {
                final long scaleStart = System.currentTimeMillis();
                Log.d(TAG, "Preferred size is: " + imageSize);
                // Scaling runs only if a side exceeds the target.
                if ((options.outWidth > imageSize.width) || (options.outHeight > imageSize.height)) {
                    // the image is scaled by a factor out of 8
                    int scaleByFactor = 8;
                    // Picks the largest i/8 that brings both sides below the target. 4000x3000
                    // against 1024x1024 stops at 2/8, giving 1000x750.
                    for (int i = 7; i > 0; i--) {
                        if ((options.outWidth * i / 8 >= imageSize.width) || (options.outHeight * i / 8 >= imageSize.height)) {
                            continue;
                        }
                        scaleByFactor = i;
                        break;
                    }
                    Log.d(TAG, "scale image by factor of " + scaleByFactor + "/8th");
                    if (changed && dstFile.exists()) {
                        NativeImageUtil.scaleJpegImage(dstFile.getAbsolutePath(), dstFile.getAbsolutePath(),
                                scaleByFactor, 8);
                    } else if (photoFile.exists()) {
                        NativeImageUtil.scaleJpegImage(filePath, dstFile.getAbsolutePath(), scaleByFactor, 8);
                    } 
                    changed = true;
                } // else no scaling is required
                Log.d(TAG, "time to scale image (libjpeg)=" + (System.currentTimeMillis() - scaleStart));
            }
            
            if (!changed) {
                FileUtils.copyFile(photoFile, dstFile);
            }
            {
                BitmapFactory.Options finalOptions = decodeBounds(dstFile);
                Log.d(TAG, "final processed bitmap is of size: " + finalOptions.outWidth + "x" + finalOptions.outHeight);
            }
            
            result = dstFile.getAbsolutePath();
        } catch (Exception ex) {
            Log.e(TAG, "error saving photo", ex);
        }
        
        return result;
    }

/**
 * Contains the set of images for the full sized image.  The parent full sized
 * image is the root and the smaller images are in sizes included in the thumbnails
 * list.
 * @see ImageUtil#generateThumbnails(String, List)
 */
public static class ImageSet implements Parcelable {
    /**
     * The file path to the highest quality image.
     */
    public String fullSizedPath;
    
    /**
     * The file path to the highest quality image.
     */
    public String fullSizeRawPath;
    
    /**
     * List of thumbnails.
     */
    public List<Thumbnail> thumbnails;
    
    /**
     * The content provider uri.  Null if the picture isn't saved to any content provider.
     */
    public Uri contentUri;
    
    /**
     * Flag to store if contentUri is set.  This is helpful for parceling.
     */
    public int contentUriFlag;
    
    /**
     * Empty strings rather than null mark unset paths, and deleteFile skips them.
     */
    public ImageSet() {
    	fullSizedPath = "";
    	fullSizeRawPath = "";
        contentUri = null;
    	thumbnails = new ArrayList<Thumbnail>();
    }
    
    public ImageSet(String fullSizedPath) {
    	this.fullSizedPath = fullSizedPath;
    	fullSizeRawPath = "";
        contentUri = null;
    	thumbnails = new ArrayList<Thumbnail>();
    }

    /**
     * Delete the files associated with the image set.
     */
    public final void deleteFiles() {
        // Removes the processed image and thumbnails only. fullSizeRawPath and contentUri are left
        // for delete2.
        deleteFile(fullSizedPath);
    	if (this.thumbnails != null && this.thumbnails.size() > 0) {
    		for (Thumbnail thumbnail : this.thumbnails) {
    			deleteFile(thumbnail.path);
    		}
    	}
    	fullSizedPath = "";
        this.thumbnails.clear();
    }
    
    /**
     * Deletes all the raw and processed files and the content provider entry.
     */
    public final void delete2(ContentResolver cr) {
        // The content provider row is removed after the files.
        deleteFiles();
        deleteFile(fullSizeRawPath);
        fullSizeRawPath = "";
        if (contentUri != null) {
            cr.delete(contentUri, null, null);
            Log.d("ImageUtil", "delete content provider uri: " + contentUri.toString());
        }
    }
    
    /**
     * Null or empty paths are ignored. The result of delete isn't checked, so a missing file is
     * not an error.
     */
    private static void deleteFile(String filePath) {
        if (filePath != null && filePath.length() != 0) {
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ImageSet {")
            .append("fullSizedPath=").append(fullSizedPath)
            .append(" fullSizeRawPath=").append(fullSizeRawPath)
            .append(" thumbnails{");
        for (Thumbnail thumbnail : thumbnails) {
            builder.append(thumbnail.toString());
        }
        return builder.append("}").toString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is fullSizedPath, fullSizeRawPath, thumbnails, the flag, then the uri only
		// when the flag is 1. The creator has to read in the same order. Writing also updates
		// contentUriFlag.
		dest.writeString(fullSizedPath);
		dest.writeString(fullSizeRawPath);
		dest.writeTypedList(thumbnails);
		contentUriFlag = (contentUri == null) ? 0 : 1;
		dest.writeInt(contentUriFlag);
		if (contentUriFlag > 0) {
		    contentUri.writeToParcel(dest, 0);
		}
	}
	
	public static final Parcelable.Creator CREATOR
	= new ImageSetCreator();	
}

/**
 * Simple class to contain the width and height of a size.
 *
 */
public static class ImageSize implements Parcelable {
	public int width;
	public int height;
	
	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Reads width then height, the order writeToParcel writes them.
	 */
	public ImageSize(Parcel parcel) {
		width = parcel.readInt();
		height = parcel.readInt();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;

		ImageSize that = (ImageSize) other;

		if (height != that.height) return false;
		if (width != that.width) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = width;
		result = 31 * result + height;
		return result;
	}
	
	@Override
	public String toString() {
		// This text becomes part of thumbnail file names in ImageUtil.generateImage, so changing
		// it changes the names of new files.
		return "ImageSize {" + width + "x" + height + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
	}
	
	public static final Parcelable.Creator CREATOR
	= new ImageSizeCreator();	
}

/**
 * Association of a thumbnail path with a size.
 *
 */
public static class Thumbnail implements Parcelable {
	public ImageSize size;
	
	public String path;
	
	public Thumbnail(ImageSize size, String path) {
		this.size = size;
		this.path = path;
	}
	
	public Thumbnail(Parcel parcel) {
		// writeParcelable stores the class name before the fields, so reading needs a class loader
		// that can resolve ImageSize. size is read before path, matching writeToParcel.
		size = (ImageSize) parcel.readParcelable(ImageSize.class.getClassLoader());
		path = parcel.readString();
	}
	
	@Override
	public String toString() {
		return "Thumbnail {" + size + ", " + path + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(size, 0);
		dest.writeString(path);
	}
	
	public static final Parcelable.Creator CREATOR
	= new ThumbnailCreator();
}

}
