package com.evernote.food.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import com.evernote.food.dao.DaoLocks;
import com.evernote.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Use PhotoStore to resize photos into temporary files.  PhotoSizer does the decoding and scaling.
 * 
 */
public final class PhotoStore 
{
	private static File externalDir;
	private static File internalDir;
	private static int instanceCount = 0;
	
	
	/**
	 * Must run before resizePhoto, which writes its temporary files under the directory stored in
	 * internalDir.
	 */
	public static void initStorage(final Activity context)
	{
		PhotoSizer.initFromActivity(context);
		externalDir = context.getExternalFilesDir(null);
		internalDir = context.getFilesDir();
	}
	
	/**
	 * Crops a full sized image to a centered square and resizes it to the proper size.
	 * If IOException occurs, the old input file still exists
	 * 
	 * @param inName The "large format" input name
	 * @param requestedKind The requested photo kind
	 * @param photoSizeOut Receives the size of the saved image
	 * 
	 * @return The path of the resized file, the input name if the image already has the correct size, or null when out of memory.
	 * @exception IOException Thrown when an unrecoverable exception occurs during reading or writing.
	 */
	public static String resizePhoto(final String inName, final ResizeMode requestedKind, final Point photoSizeOut) throws IOException
	{			
		Log.d("PhotoStore", "Resize called on " + inName + " for photoKind " + requestedKind + " and size " + photoSizeOut);
		// All resizing is serialized on DaoLocks.photoLock, so only one full-size decode runs at a
		// time with any other holder of that lock.
		synchronized(DaoLocks.photoLock)
		{
			File tmpFile = null;
			
			Bitmap outBitmap = null;
			
			ResizeMode photoKind = requestedKind;
			try
			{
				final File inputFile = new File(inName);
				
				// get input file orientation for bitmap creation
				final ExifInterface exif = new ExifInterface(inputFile.getAbsolutePath());
		        final String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

		        // map the EXIF orientation to a rotation angle of 90, 180 or 270
		        int rotateAngle = 0;
		        int rotateAngleFlag = 0;
		        // A missing or unparseable EXIF orientation, or any value other than the three
		        // rotations, gives angle 0 and no rotation.
		        if(orientation != null){
			        try{
			        	rotateAngleFlag = Integer.parseInt(orientation);
			        } catch(final Exception e) {
			        	Log.e("PhotoStore", "Error parsing exif orientation value", e);
			        	rotateAngleFlag = 0;
			        }
	
			        switch(rotateAngleFlag) {
			        	case ExifInterface.ORIENTATION_ROTATE_90: rotateAngle = 90;
			        		break;
			        	case ExifInterface.ORIENTATION_ROTATE_180: rotateAngle = 180;
			        		break;
			        	case ExifInterface.ORIENTATION_ROTATE_270: rotateAngle = 270;
			        		break;
			        	default: rotateAngle = 0;
			        }
		        }
				
				BitmapFactory.Options defaultOptions = PhotoSizer.readBounds(inputFile);
				Log.d("PhotoStore", "resize() - Input bitmap is of size: "+ defaultOptions.outWidth + "x" + defaultOptions.outHeight);
				
				// If the image is already the correct size, just return it without the overhead of re-encoding and re-writing it.
				final int checkSize = PhotoSizer.pixelSizeFor(photoKind);
				// This check uses the requested kind, before any downgrade for low memory. When
				// the input name is returned, photoSizeOut is left untouched.
				if (defaultOptions.outWidth == checkSize 
						&& defaultOptions.outHeight == checkSize
						&& rotateAngle == 0)
				{
					Log.d("PhotoStore", "image is already the correct size!");
					return inName;
				}		
				
				final long mem = Runtime.getRuntime().maxMemory();
				Log.d("PhotoStore", "System heap size=" + mem + " min heap for hi res images=32505856");
				// Heaps below this limit always get the small size, whatever kind was requested.
				if (mem < 32505856)
					photoKind = ResizeMode.Small;
				
				
				// load small photos on old platforms
				if (Build.VERSION.SDK_INT < 10) {
					outBitmap = PhotoSizer.decodeThumbnail(inputFile, ResizeMode.Small, rotateAngle);
				}
				else {
					// crop to square and resize
					final int w = defaultOptions.outWidth;
					final int h = defaultOptions.outHeight;
					
					// Centered square crop from the longer side. For example, 4000x3000 gives
					// ns=3000, nx0=500 and nx1=0, so the bounds are (500,0)-(3500,3000).
					final int ns = Math.min(w, h);

					int nx0;
					if (w == ns)
						nx0 = 0;
					else
					{
						nx0 = (w / 2) - (ns / 2);
					}
					
					int nx1;
					if (h == ns)
						nx1 = 0;
					else
						nx1 = (h / 2) - (ns / 2);
					
					try
					{
						// The output is never larger than the cropped square, so small photos are
						// not upscaled.
						int requiredSize = Math.min(PhotoSizer.pixelSizeFor(photoKind), ns);
						Log.d("PhotoStore", "requiredSize="+requiredSize);

						// If the image is already the correct size, just return it without the overhead of re-encoding and re-writing it.
						if (defaultOptions.outWidth == requiredSize 
								&& defaultOptions.outHeight == requiredSize
								&& rotateAngle == 0)
						{
							Log.d("PhotoStore", "image is already the correct size!");
							return inName;
						}
						
						final Rect bounds = new Rect();
						bounds.set(nx0, nx1, nx0 + ns, nx1 + ns);			
						outBitmap = Bitmap.createBitmap(requiredSize, requiredSize, Bitmap.Config.ARGB_8888);

						PhotoSizer.scaleAndRotate(inputFile.getAbsolutePath(), outBitmap, bounds, rotateAngle);
					}
					catch (final OutOfMemoryError e)
					{
						// The partial bitmap is released before retrying, so the small retry has
						// room. A second OutOfMemoryError reaches the outer catch and yields null.
						Log.e("PhotoStore", "Out of memory error while trying to resize and crop image.  Fall back to 640x640", e);
						if (outBitmap != null)
						{
							outBitmap.recycle();
							outBitmap = null;
							System.gc();
						}

						// retry with the small size
						if (photoKind != ResizeMode.Small)
						{
							int requiredSize = Math.min(PhotoSizer.pixelSizeFor(ResizeMode.Small), ns);
							Log.d("PhotoStore", "requiredSize="+requiredSize);
							
							final Rect bounds = new Rect();
							bounds.set(nx0, nx1, nx0 + ns, ns + nx1);			
							
							outBitmap = Bitmap.createBitmap(requiredSize, requiredSize, Bitmap.Config.ARGB_8888);
									
							PhotoSizer.scaleAndRotate(inputFile.getAbsolutePath(), outBitmap, bounds, rotateAngle);
						}
						else
						{
							throw e;
						}
					}
				}
								
				// A new temporary file is created on every call; the input file is never
				// overwritten.
				tmpFile = File.createTempFile("EvernoteFood", ".jpg", FileUtils.getTempDirectory(internalDir));

				// save the image out to a temp file
				FileOutputStream out = null;
				try 
				{
					out = new FileOutputStream(tmpFile);					
					
					// JPEG at quality 80. The stream is closed even if compress throws.
					outBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				}
				finally
				{
					if (out != null)
						out.close();
				}

				photoSizeOut.x = outBitmap.getWidth();
				photoSizeOut.y = outBitmap.getHeight();
			}
			catch (final OutOfMemoryError e)
			{
				// Out of memory returns null rather than throwing. An IOException propagates with
				// the input file unchanged.
				Log.e("PhotoStore", "Ran out of memory resizing photo", e);
				return null;
			}
			finally 
			{
				// The bitmap is always recycled, on success, on return and on error.
				if (outBitmap != null) outBitmap.recycle();
				System.gc();
			}
			
			return tmpFile.getAbsolutePath();
		}
	
	}
	
	


}
