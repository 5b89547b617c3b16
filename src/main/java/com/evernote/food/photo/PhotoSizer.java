/*
 * Works out the pixel sizes the app's photos are scaled to, then decodes image files into square,
 * scaled and optionally rotated bitmaps at those sizes. The static size fields are shared state,
 * filled once by initFromActivity or setSizes and read by pixelSizeFor. decodeThumbnail depends on
 * decodeCenterSquare, which uses readBounds and computeSampleSize to keep decoded pixels small.
 * scaleAndRotate writes into a bitmap the caller supplies. It reads the source region in square
 * tiles, scaling each tile and placing it rotated on the destination canvas.
 */
package com.evernote.food.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.evernote.food.R;

import java.io.File;
import java.io.IOException;

/**
 * A helper class for creating square thumbnails and scaled images from image files.
 */
public final class PhotoSizer
{
    /**
     * Shared by initFromActivity and setSizes, so whichever of them runs first sets every size and
     * later calls to either change nothing.
     */
    private static boolean initialized = false;
    private static int fullImageSize;
    private static int mediumImageSize;
    private static int smallImageSize;
    private static int thumbnailSize;
    private static int wideThumbnailSize;
    private static int fitWidthSize;

    /**
     * Reads the three image sizes from resources and derives the screen-based sizes from the
     * smaller display side, so the results do not depend on orientation. For example, a 720 px
     * side with 8 px margins gives margins 16 and padding 32, so thumbnailSize is (720-16-32)/3 =
     * 224 (three thumbnails per row) and wideThumbnailSize is 688.
     */
    public static void initFromActivity(Activity activity)
    {
        if (!initialized) {
            initialized = true;
            fullImageSize = activity.getResources().getInteger(R.integer.full_image_size);
            mediumImageSize = activity.getResources().getInteger(R.integer.medium_image_size);
            smallImageSize = activity.getResources().getInteger(R.integer.small_image_size);
            Display display = activity.getWindowManager().getDefaultDisplay();
            fitWidthSize = Math.min(display.getWidth(), display.getHeight());
            int margins = 2 * (int) activity.getResources().getDimension(R.dimen.thumbnail_margin);
            int padding = 4 * (int) activity.getResources().getDimension(R.dimen.meal_margin);
            thumbnailSize = (fitWidthSize - margins - padding) / 3;
            wideThumbnailSize = fitWidthSize - padding;
        }
    }

    /**
     * Adopts sizes that were already computed elsewhere, for example a PhotoSizes rebuilt from a
     * Parcel, in place of reading them from an Activity.
     */
    public static void setSizes(PhotoSizes sizes)
    {
        if (!initialized) {
            initialized = true;
            fullImageSize = sizes.fullImageSize;
            mediumImageSize = sizes.mediumImageSize;
            smallImageSize = sizes.smallImageSize;
            fitWidthSize = sizes.fitWidthSize;
            thumbnailSize = sizes.thumbnailSize;
            wideThumbnailSize = sizes.wideThumbnailSize;
        }
    }

    /**
     * Returns a new PhotoSizes holding the current values, so callers cannot change the shared
     * fields through it; before initialization every value is 0.
     */
    public static PhotoSizes getSizes()
    {
        PhotoSizes sizes = new PhotoSizes();
        sizes.fullImageSize = fullImageSize;
        sizes.mediumImageSize = mediumImageSize;
        sizes.smallImageSize = smallImageSize;
        sizes.fitWidthSize = fitWidthSize;
        sizes.thumbnailSize = thumbnailSize;
        sizes.wideThumbnailSize = wideThumbnailSize;
        return sizes;
    }

    /**
     * Decodes only as much of the file as a square crop needs. On API level 10 and later it
     * decodes just the centered square region; on older levels it decodes the whole image, and
     * decodeThumbnail crops it later. Both paths subsample by computeSampleSize.
     */
    private static Bitmap decodeCenterSquare(File inFile, ResizeMode resizeMode) throws IOException
    {
        Bitmap bitmap = null;
        int requiredSize = pixelSizeFor(resizeMode);
        Log.d("PhotoSizer", "decodeStream invoked to get a " + resizeMode + " bitmap of size " + requiredSize);
        BitmapFactory.Options opts = readBounds(inFile);
        Log.d("PhotoSizer", "Input bitmap is of size: " + opts.outWidth + "x" + opts.outHeight);
        int minSide = Math.min(opts.outWidth, opts.outHeight);
        // A 4000x3000 image gives minSide 3000, startX 2000-1500 = 500 and startY 0, so the rect
        // is (500,0)-(3500,3000).
        int startX = opts.outWidth == minSide ? 0 : (opts.outWidth / 2) - (minSide / 2);
        int startY = opts.outHeight == minSide ? 0 : (opts.outHeight / 2) - (minSide / 2);
        Rect rect = new Rect(startX, startY, startX + minSide, startY + minSide);
        int scale = computeSampleSize(opts, requiredSize, requiredSize);
        Log.d("PhotoSizer", "Scale is " + scale);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(inFile.getAbsolutePath(), true);
            Log.d("PhotoSizer", "Decoding region");
            bitmap = brd.decodeRegion(rect, options);
            // The region decoder holds native resources, so it is released as soon as the single
            // region has been read.
            brd.recycle();
            Log.d("PhotoSizer", "Returning bitmap of size " + bitmap.getWidth() + "x" + bitmap.getHeight());
        } else {
            bitmap = BitmapFactory.decodeFile(inFile.getAbsolutePath(), options);
            Log.d("PhotoSizer", "Returning bitmap of size " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * With inJustDecodeBounds set, the decode fills only outWidth and outHeight and allocates no
     * pixels, which makes this a cheap way to get the image dimensions.
     */
    public static BitmapFactory.Options readBounds(File imageFile)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        return opts;
    }

    /**
     * Maps a mode to one of the shared sizes; any mode not matched in the switch keeps the small
     * size. Every result is 0 until initialization has run.
     */
    public static int pixelSizeFor(ResizeMode resizeMode)
    {
        int reqSize = smallImageSize;
        switch (resizeMode) {
            case Small:
                reqSize = smallImageSize;
                break;
            case Medium:
                reqSize = mediumImageSize;
                break;
            case Large:
                reqSize = fullImageSize;
                break;
            case Thumbnail:
                reqSize = thumbnailSize;
                break;
            case WideThumbnail:
                reqSize = wideThumbnailSize;
                break;
            case FitWidth:
                reqSize = fitWidthSize;
                break;
        }
        return reqSize;
    }

    /**
     * Divides the shorter image side by the requested size and rounds down. An image that already
     * fits gets 1. A 3000 px short side with a 200 px request gives floor(3000/200) = 15, which is
     * passed to the decoder as inSampleSize.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if ((height > reqHeight) || (width > reqWidth)) {
            if (width > height) {
                inSampleSize = (int) Math.floor((float) height / (float) reqHeight);
            } else {
                inSampleSize = (int) Math.floor((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Produces a square bitmap of the mode's size, rotated by orientation degrees. It decodes a
     * reduced center square, crops it to a square when the decode was not one, scales it, then
     * rotates it. Each step recycles the bitmap it replaces, so only the returned bitmap stays
     * allocated.
     */
    public static Bitmap decodeThumbnail(File inFile, ResizeMode resizeMode, int orientation) throws IOException
    {
        Bitmap bitmap = decodeCenterSquare(inFile, resizeMode);
        int initialSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int requiredSize = pixelSizeFor(resizeMode);
        // Clamped to the decoded side so the bitmap is never scaled up; a 180 px decode with a 224
        // px thumbnail size stays 180.
        requiredSize = Math.min(requiredSize, initialSize);
        android.util.Log.d("PhotoSizer", "requiredSize=" + requiredSize);
        Bitmap bitmap2 = null;
        // first get a square version by cropping center
        if (bitmap.getWidth() != bitmap.getHeight()) {
            // Only the older full-image decode path reaches this, because the region path already
            // returns a square.
            int startX = bitmap.getWidth() == initialSize ? 0 : (bitmap.getWidth() / 2) - (initialSize / 2);
            int startY = bitmap.getHeight() == initialSize ? 0 : (bitmap.getHeight() / 2) - (initialSize / 2);
            bitmap2 = Bitmap.createBitmap(bitmap, startX, startY, initialSize, initialSize);
            bitmap.recycle();
            bitmap = bitmap2;
            bitmap2 = null;
            System.gc();
        }
        // then resize
        bitmap2 = Bitmap.createScaledBitmap(bitmap, requiredSize, requiredSize, true);
        // createScaledBitmap may hand back the same instance when no scaling is needed
        if (bitmap2 != bitmap) {
            bitmap.recycle();
        }
        bitmap = bitmap2;
        // The rotation is applied last, to the smallest bitmap, so the matrix transform has the
        // fewest pixels to process.
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = bitmap2;
            System.gc();
        }
        return bitmap;
    }

    /**
     * Fills dstBitmap with srcRect from the file, scaled to the destination and rotated by
     * rotationDegrees. It returns false without drawing when dstBitmap is null or srcRect is empty
     * or extends past the image.
     */
    public static boolean scaleAndRotate(String filePath, Bitmap dstBitmap, Rect srcRect, int rotationDegrees) throws IOException
    {
        BitmapRegionDecoder regionDecoder = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each decoded tile uses ARGB_8888, and the scaled copy of a tile keeps that config.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            regionDecoder = BitmapRegionDecoder.newInstance(filePath, true);
            Rect imageRect = new Rect();
            imageRect.set(0, 0, regionDecoder.getWidth(), regionDecoder.getHeight());
            android.util.Log.d("PhotoSizer", "scaleAndRotatImage()");
            if (regionDecoder == null) {
                android.util.Log.e("PhotoSizer", "region decoder is null");
                return false;
            }

            if (dstBitmap == null) {
                android.util.Log.e("PhotoSizer", "destination bitmap is null");
                return false;
            }

            if (srcRect.isEmpty() || !imageRect.contains(srcRect)) {
                android.util.Log.e("PhotoSizer", "src rect is empty or isn't contained in the region decoder src rect=" + srcRect);
                return false;
            }
            long start = System.currentTimeMillis();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            Canvas destCanvas = new Canvas(dstBitmap);
            Matrix matrix = null;
            if (rotationDegrees != 0) {
                matrix = new Matrix();
                matrix.setRotate(rotationDegrees);
            }

            // the source is decoded in numChunks x numChunks square tiles to limit memory use
            int numChunks = 8;
            int srcH = srcRect.height();
            // Picks the tile grid from the source height: above 512 and below 1024 gives 2, any
            // other height below 2048 gives 4, and 2048 or more gives 8. For example, 1500 gives 4
            // tiles per side with srcMult 375.
            if (srcH > 512 && srcH < 1024) {
                numChunks = 2;
            } else if (srcH < 2048) {
                numChunks = 4;
            }
            // Tiles are square with side srcMult taken from the height, and each lands in a
            // dstMult square derived from the destination height.
            int srcMult = srcH / numChunks;
            int dstMult = dstBitmap.getHeight() / numChunks;
            android.util.Log.d("PhotoSizer", "scaleAndRotateImage rect=" + srcRect
                    + " degrees=" + rotationDegrees);
            android.util.Log.d("PhotoSizer", "scaleAndRotateImage numChunks" + numChunks
                    + " srcMult=" + srcMult + " dstMult" + dstMult);

            for (int x = 0; x < numChunks; x++) {
                for (int y = 0; y < numChunks; y++) {
                    int dstX = 0;
                    int dstY = 0;
                    // Moves the tile grid position to match the rotation. With 4 tiles at 90
                    // degrees, tile (0,0) moves to (3,0) and tile (3,0) moves to (3,3). Only
                    // multiples of 90 are remapped; any other angle keeps the tile in place.
                    switch (rotationDegrees) {
                        case 90:
                        case -270: {
                            dstX = (numChunks - 1) - y;
                            System.out.println("move " + x + "," + y + " to " + dstX + "," + x);
                            dstY = x;
                        }
                        break;
                        case 180:
                        case -180: {
                            dstX = (numChunks - 1) - x;
                            dstY = (numChunks - 1) - y;
                        }
                        break;
                        case -90:
                        case 270: {
                            dstX = y;
                            dstY = (numChunks - 1) - x;
                        }
                        break;
                        default: {
                            dstX = x;
                            dstY = y;
                        }
                        break;
                    }
                    android.util.Log.d("PhotoSizer", "move " + x + "," + y + " to " + dstX + "," + dstY);
                    Rect rect = new Rect();
                    rect.set(srcRect.left + (x * srcMult), srcRect.top + (y * srcMult),
                            srcRect.left + (x * srcMult) + srcMult,
                            +srcRect.top + (y * srcMult) + srcMult);
                    android.util.Log.d("PhotoSizer", "region rect=" + rect);
                    Bitmap tempBitmap = regionDecoder.decodeRegion(rect, options);
                    android.util.Log.d("PhotoSizer", "tempBitmap w=" + tempBitmap.getWidth() + " h=" + tempBitmap.getHeight()
                            + " config=" + tempBitmap.getConfig()
                            + " density=" + tempBitmap.getDensity());
                    // These ratios stretch each decoded tile onto exactly a dstMult square, so the
                    // tiles meet without gaps on the destination.
                    float ix = (float) dstMult / tempBitmap.getWidth();
                    float iy = (float) dstMult / tempBitmap.getHeight();
                    android.util.Log.d("PhotoSizer", "ratioX=" + ix + " ratioY=" + iy);
                    if (ix != 0 || iy != 0) {
                        Matrix scaleMatrix = new Matrix();
                        Bitmap scaledBitmap = Bitmap.createBitmap(dstMult, dstMult, tempBitmap.getConfig());
                        android.util.Log.d("PhotoSizer", "scaledBitmap config=" + scaledBitmap.getConfig());
                        scaleMatrix.setScale(ix, iy);
                        Canvas scaleCanvas = new Canvas(scaledBitmap);
                        // DENSITY_NONE stops the canvas from applying density scaling on top of
                        // the explicit scale matrix.
                        scaleCanvas.setDensity(Bitmap.DENSITY_NONE);
                        scaleCanvas.setMatrix(scaleMatrix);
                        scaleCanvas.drawBitmap(tempBitmap, 0, 0, paint);
                        tempBitmap.recycle();
                        tempBitmap = scaledBitmap;
                    }
                    Paint paint2 = new Paint();
                    if (matrix != null) {
                        // Each tile is rotated by itself with the same matrix, and together with
                        // the remapped grid position this rotates the whole image.
                        Bitmap transformedChunk = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                        tempBitmap.recycle();
                        destCanvas.drawBitmap(transformedChunk, dstX * dstMult, (dstY * dstMult), paint2);
                        transformedChunk.recycle();
                    } else {
                        destCanvas.drawBitmap(tempBitmap, dstX * dstMult, dstY * dstMult, paint2);
                        tempBitmap.recycle();
                    }
                }
            }
            long end = System.currentTimeMillis();
            android.util.Log.d("PhotoSizer", "time to scale and rotate=" + (end - start));
        } finally {
            // Runs on every exit, including the early false returns and any exception, so the
            // decoder is always released.
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
        }
        return true;
    }
}
