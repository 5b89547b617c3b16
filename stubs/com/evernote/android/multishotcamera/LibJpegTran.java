package com.evernote.android.multishotcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for libjpegtran.so, the JNI library behind NativeImageUtil's five native methods:
 * decodes the JPEG, applies the transform and writes a new JPEG (no EXIF, as after a re-encode).
 */
final class LibJpegTran {
   /**
    * Unlike jpegtran, whose rotate, flip and crop work on the compressed blocks without
    * re-encoding, every call here decodes to a Bitmap and re-encodes at this fixed quality, so
    * each step loses detail.
    */
   private static final int QUALITY = 90;

   static void adjustJpegQuality(String src, String dst, int quality) {
      write(decode(src), dst, quality);
   }

   /** Scales both sides by scaleNum/scaleDenom, as jpegtran's -scale M/N. */
   static void scaleJpegImage(String src, String dst, int scaleNum, int scaleDenom) {
      final Bitmap bitmap = decode(src);
      final int width = Math.max(1, bitmap.getWidth() * scaleNum / scaleDenom);
      final int height = Math.max(1, bitmap.getHeight() * scaleNum / scaleDenom);
      write(Bitmap.createScaledBitmap(bitmap, width, height, true), dst, QUALITY);
   }

   static void cropJpegImage(String src, String dst, int left, int top, int width, int height) {
      write(Bitmap.createBitmap(decode(src), left, top, width, height), dst, QUALITY);
   }

   /** Turns the image clockwise by rot degrees. */
   static void rotateJpegImage(String src, String dst, int rot) {
      final Matrix matrix = new Matrix();
      matrix.setRotate(rot);
      write(transform(decode(src), matrix), dst, QUALITY);
   }

   /** flipType 0 mirrors left-right, 1 top-bottom (ImageProcessingService.FlipType codes). */
   static void flipJpegImage(String src, String dst, int flipType) {
      final Matrix matrix = new Matrix();
      if (flipType == 0) {
         matrix.setScale(-1, 1);
      } else {
         matrix.setScale(1, -1);
      }
      write(transform(decode(src), matrix), dst, QUALITY);
   }

   private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
   }

   private static Bitmap decode(String src) {
      final Bitmap bitmap = BitmapFactory.decodeFile(src);
      if (bitmap == null) {
         throw new IllegalArgumentException("not a JPEG: " + src);
      }
      return bitmap;
   }

   private static void write(Bitmap bitmap, String dst, int quality) {
      try (FileOutputStream out = new FileOutputStream(dst)) {
         bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
      } catch (IOException e) {
         throw new IllegalStateException("can't write " + dst, e);
      }
   }
}
