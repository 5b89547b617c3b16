/*
 * Parcelable creator that rebuilds MultiShotCameraActivity.ImageInfo objects from a Parcel and
 * allocates typed arrays of them. Each public method delegates to a private static helper.
 */
package com.evernote.android.multishotcamera;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

final class ImageInfoCreator implements Parcelable.Creator {
   // reads the fields in the order they were written: image set, id, bitmap
   private static MultiShotCameraActivity.ImageInfo readImageInfo(Parcel parcel) {
      // The image set's own class loader is passed so its Parcelable class can be resolved while
      // reading.
      ImageUtil.ImageSet imageSet = (ImageUtil.ImageSet)parcel.readParcelable(ImageUtil.ImageSet.class.getClassLoader());
      long id = parcel.readLong();
      // Read through the platform creator rather than readParcelable, so no class name is expected
      // before the bitmap data.
      Bitmap bitmap = Bitmap.CREATOR.createFromParcel(parcel);
      return new MultiShotCameraActivity.ImageInfo(imageSet, bitmap, id);
   }

   private static MultiShotCameraActivity.ImageInfo[] newImageInfoArray(int size) {
      return new MultiShotCameraActivity.ImageInfo[size];
   }

   @Override
   public MultiShotCameraActivity.ImageInfo createFromParcel(Parcel parcel) {
      return readImageInfo(parcel);
   }

   @Override
   public MultiShotCameraActivity.ImageInfo[] newArray(int size) {
      return newImageInfoArray(size);
   }
}
