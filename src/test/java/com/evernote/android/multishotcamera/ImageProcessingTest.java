/*
 * Exercises the image processing service over its raw binder protocol, and the static ImageUtil
 * helpers, on small generated JPEGs; each check reads output dimensions from file headers or reads
 * EXIF orientation tags.
 */
package com.evernote.android.multishotcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {
   private static final String DESCRIPTOR = "com.evernote.android.multishotcamera.IImageProcessingService";

   /**
    * Writes a blank JPEG at quality 90, then stamps the given EXIF orientation into it, so the
    * stored pixels are always width by height whatever the tag says.
    */
   private static File jpeg(int width, int height, int exifOrientation) throws Exception {
      File file = File.createTempFile("shot", ".jpg");
      try (FileOutputStream out = new FileOutputStream(file)) {
         Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
      ExifInterface exif = new ExifInterface(file.getPath());
      exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
      exif.saveAttributes();
      return file;
   }

   private static int[] size(File file) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Only the header is read, so no bitmap is allocated and outWidth and outHeight hold the
      // stored size.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getPath(), options);
      return new int[] {options.outWidth, options.outHeight};
   }

   /**
    * Builds a binder call by hand: interface token, source path, destination path, then each int
    * in order, which is the order the service must read them in.
    */
   private static void transact(IBinder binder, int code, String src, String dst, int... args) throws Exception {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      // The token lets the receiving stub check the caller's interface descriptor before it reads
      // any arguments.
      data.writeInterfaceToken(DESCRIPTOR);
      data.writeString(src);
      data.writeString(dst);
      for (int arg : args) {
         data.writeInt(arg);
      }
      // Flag 0 makes the call synchronous, and readException rethrows any exception the service
      // wrote into the reply, which fails the test.
      binder.transact(code, data, reply, 0);
      reply.readException();
   }

   @Test
   public void serviceRotatesAndCropsJpeg() throws Exception {
      IBinder binder = Robolectric.buildService(ImageProcessingService.class).create().get().onBind(new Intent());
      File src = jpeg(64, 48, ExifInterface.ORIENTATION_NORMAL);
      File rotated = File.createTempFile("rot", ".jpg");
      File cropped = File.createTempFile("crop", ".jpg");

      // A 90 degree turn of a 64x48 image must give 48x64.
      transact(binder, 2, src.getPath(), rotated.getPath(), 90);
      assertEquals(48, size(rotated)[0]);
      assertEquals(64, size(rotated)[1]);

      // Cropping the 48x64 result with these four values must give 48x40.
      transact(binder, 4, rotated.getPath(), cropped.getPath(), 0, 8, 48, 40);
      assertEquals(48, size(cropped)[0]);
      assertEquals(40, size(cropped)[1]);
   }

   @Test
   public void savePhotoAppliesExifRotationAndScales() throws Exception {
      File src = jpeg(64, 48, ExifInterface.ORIENTATION_ROTATE_90);
      File dst = File.createTempFile("out", ".jpg");

      // The source is 64x48 tagged ROTATE_90, so upright it is 48x64; fitting that into 32x32
      // scales it by 0.5, giving 24x32.
      String path = ImageUtil.savePhotoByLibjpeg(src, false, true, 0, false, dst, new ImageUtil.ImageSize(32, 32));

      assertEquals(dst.getAbsolutePath(), path);
      assertEquals(24, size(dst)[0]);
      assertEquals(32, size(dst)[1]);
      // The rotation is applied to the pixels, so the saved file must no longer carry ROTATE_90.
      assertNotEquals(ExifInterface.ORIENTATION_ROTATE_90,
            new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
   }

   @Test
   public void rotationFixTurnsExifOrientation() throws Exception {
      File photo = jpeg(64, 48, ExifInterface.ORIENTATION_ROTATE_90);
      // The expected tags match subtracting the given angle from the tagged angle modulo 360: 90 −
      // 270 = −180, read as 180.
      ImageUtil.applyRotationFixToExif(photo, 270);
      assertEquals(ExifInterface.ORIENTATION_ROTATE_180,
            new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
   }

   @Test
   public void rotationFixOf180TurnsRotate90IntoRotate270() throws Exception {
      File photo = jpeg(64, 48, ExifInterface.ORIENTATION_ROTATE_90);
      // By the same arithmetic, 90 − 180 = −90, read as 270.
      ImageUtil.applyRotationFixToExif(photo, 180);
      assertEquals(ExifInterface.ORIENTATION_ROTATE_270,
            new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
   }

   @Test
   public void thumbnailsWrittenBesideImage() throws Exception {
      File src = jpeg(64, 48, ExifInterface.ORIENTATION_NORMAL);
      java.util.List<ImageUtil.ImageSize> sizes = new java.util.ArrayList<ImageUtil.ImageSize>();
      sizes.add(new ImageUtil.ImageSize(16, 16));
      // One requested 16x16 size must produce one thumbnail file whose width is 16.
      ImageUtil.ImageSet set = ImageUtil.generateThumbnails(src.getPath(), sizes);
      assertEquals(1, set.thumbnails.size());
      assertEquals(16, size(new File(set.thumbnails.get(0).path))[0]);
   }
}
