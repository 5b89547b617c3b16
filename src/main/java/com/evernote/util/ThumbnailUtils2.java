/*
 * Builds a sampled-down Bitmap from an image file path and prefers the EXIF-embedded thumbnail
 * when, after sampling, it is at least as wide as the full image would be. getThumbnail2 picks
 * decode limits from the type code, has decodeThumbnail fill a ThumbnailResult, and falls back to
 * a direct file-descriptor decode when no bitmap comes back. For type 3 the result is then scaled
 * and center-cropped to 96x96 by scaleBitmap and scaleAndCrop. calculateSampleSize wraps
 * computeSampleSize and rounds its raw divisor to a power of two up to 8, and to a multiple of 8
 * above that.
 */
package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class ThumbnailUtils2 {
    public static Bitmap getThumbnail2(String source, int type) {
        boolean jpeg = type == 1;
        Bitmap resultBitmap = null;
        int width;
        int height;
        // Despite their names, width holds the target shortest side and height holds a pixel-count
        // cap, matching the maxSide and maxPixels parameters of decodeThumbnail.
        if (jpeg) {
            width = 320;
            height = 196608;
        } else {
            width = 96;
            height = 16384;
        }

        ThumbnailResult tr = new ThumbnailResult();
        decodeThumbnail(source, width, height, tr);
        resultBitmap = tr.bitmap;
        // Fallback when decodeThumbnail produced nothing: a bounds-only pass reads the image size,
        // then a second pass decodes with the computed sample size.
        if (resultBitmap == null) {
            try {
                FileDescriptor fd = new FileInputStream(source).getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                // A -1 dimension means the bounds pass could not read the file as an image.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }

                options.inSampleSize = calculateSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                resultBitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (IOException e) {
                Log.e("ThumbnailUtils", "", e);
            } catch (OutOfMemoryError e) {
                Log.e("ThumbnailUtils", "Unable to decode file " + source + ". OutOfMemoryError.", e);
            }
        }

        // Type 3 is then scaled and center-cropped to 96x96, and a null bitmap stays null.
        if (type == 3) {
            resultBitmap = scaleBitmap(resultBitmap);
        }

        return resultBitmap;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap outBitmap;
        if (bitmap == null) {
            outBitmap = null;
        } else {
            float ratio;
            // The ratio maps the shorter side to 96, so the longer side still exceeds 96 and can
            // be cropped; scaleAndCrop then recomputes the same factor itself.
            if (bitmap.getWidth() < bitmap.getHeight()) {
                ratio = 96.0F / (float)bitmap.getWidth();
            } else {
                ratio = 96.0F / (float)bitmap.getHeight();
            }

            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            outBitmap = scaleAndCrop(matrix, bitmap, 96, 96, 3);
        }

        return outBitmap;
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
        int initialSize = computeSampleSize(options, maxSide, maxPixels);
        int roundedSize;
        // Rounds up to a power of two up to 8 and to a multiple of 8 above it, so 3 becomes 4 and
        // 9 becomes 16.
        if (initialSize <= 8) {
            for(roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1) {
                ;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = (double)options.outWidth;
        double h = (double)options.outHeight;
        // Traced for a 4000x3000 file with limits 320 and 196608: lowerBound is
        // ceil(sqrt(12,000,000 / 196608)) = ceil(7.81) = 8, upperBound is min(12, 9) = 9, so the
        // result is 9, which calculateSampleSize rounds to 16.
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int)Math.ceil(Math.sqrt(w * h / (double)maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int)Math.min(Math.floor(w / (double)minSideLength), Math.floor(h / (double)minSideLength));
        int result;
        // An image narrower or shorter than minSideLength gives an upperBound of 0, so the result
        // falls to lowerBound, which is 1 when the image also fits within maxNumOfPixels.
        if (upperBound < lowerBound) {
            result = lowerBound;
        } else if (maxNumOfPixels != -1 || minSideLength != -1) {
            result = minSideLength == -1 ? lowerBound : upperBound;
        } else {
            result = 1;
        }

        return result;
    }

    private static Bitmap scaleAndCrop(Matrix matrix, Bitmap srcBitmap, int desiredWidth, int desiredHeight, int scaleMode) {
        Matrix scaleAndCropMatrix = null;
        int scaledWidth = 96;
        int scaledHeight = 96;
        srcBitmap.getWidth();
        srcBitmap.getHeight();
        // A width-to-height ratio above 1 means landscape, so the height is the shorter side and
        // is scaled to 96; otherwise the width is.
        if ((float)srcBitmap.getWidth() / (float)srcBitmap.getHeight() > 1.0F) {
            float sx = (float)scaledHeight / (float)srcBitmap.getHeight();
            // A factor from 0.9 to 1.0 skips resampling, and the 96x96 crop is taken straight from
            // the source; for any other factor the matrix passed in is overwritten with it.
            if (sx >= 0.9F && sx <= 1.0F) {
                scaleAndCropMatrix = null;
            } else {
                scaleAndCropMatrix = matrix;
                matrix.setScale(sx, sx);
            }
        } else {
            float sx = (float)scaledWidth / (float)srcBitmap.getWidth();
            if (sx >= 0.9F && sx <= 1.0F) {
                scaleAndCropMatrix = null;
            } else {
                scaleAndCropMatrix = matrix;
                matrix.setScale(sx, sx);
            }
        }
        Bitmap dest;
        Bitmap scaledBitmap;
        if (scaleAndCropMatrix != null) {
            scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), scaleAndCropMatrix, true);
        } else {
            scaledBitmap = srcBitmap;
        }

        // The source is recycled once a new scaled copy exists, so callers must not use the bitmap
        // they passed in afterwards.
        if (scaledBitmap != srcBitmap) {
            srcBitmap.recycle();
        }

        // Centers the crop: a 200x150 source scales by 0.64 to 128x96, and the crop is cut
        // starting at x = 16.
        int dx1 = Math.max(0, scaledBitmap.getWidth() - scaledWidth);
        int dy1 = Math.max(0, scaledBitmap.getHeight() - scaledHeight);
        dest = Bitmap.createBitmap(scaledBitmap, dx1 / 2, dy1 / 2, scaledWidth, scaledHeight);
        // createBitmap can return its input when the region covers the whole bitmap, so recycling
        // is skipped in that case.
        if (dest != scaledBitmap) {
            scaledBitmap.recycle();
        }

        return dest;
    }

    private static void decodeThumbnail(String path, int maxSide, int maxPixels, ThumbnailResult result) {
        // A null path leaves result untouched, so its bitmap stays null and getThumbnail2 takes
        // its fallback.
        if (path != null) {
            byte[] thumbnail = null;

            try {
                ExifInterface ex = new ExifInterface(path);
                thumbnail = ex.getThumbnail();
            } catch (IOException e) {
                Log.w("ThumbnailUtils", e);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
            int thumbnailSampleSize = 0;
            if (thumbnail != null) {
                thumbOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, thumbOptions);
                thumbOptions.inSampleSize = calculateSampleSize(thumbOptions, maxSide, maxPixels);
                thumbnailSampleSize = thumbOptions.outWidth / thumbOptions.inSampleSize;
            }

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateSampleSize(options, maxSide, maxPixels);
            int sampleSize = options.outWidth / options.inSampleSize;
            // thumbnailSampleSize and sampleSize hold widths after sampling, not sample factors,
            // so the EXIF thumbnail wins only if it ends up at least as wide as the sampled full
            // image.
            if (thumbnail != null && thumbnailSampleSize >= sampleSize) {
                int width = thumbOptions.outWidth;
                int height = thumbOptions.outHeight;
                thumbOptions.inJustDecodeBounds = false;
                result.bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, thumbOptions);
                if (result.bitmap != null) {
                    result.data = thumbnail;
                    // These record the thumbnail's unsampled bounds, not the size of the decoded
                    // bitmap.
                    result.width = width;
                    result.height = height;
                }
            } else {
                options.inJustDecodeBounds = false;
                result.bitmap = BitmapFactory.decodeFile(path, options);
            }

        }
    }
}
