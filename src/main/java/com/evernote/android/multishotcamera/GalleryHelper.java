package com.evernote.android.multishotcamera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public final class GalleryHelper {
   /**
    * Adds the JPEG to the media store's images, with its rotation and, if known, where it was taken.
    * @return the new content uri, or null on error
    */
   public static Uri addImage(ContentResolver resolver, Location location, int degrees, File file) {
      final ContentValues values = new ContentValues();
      final String name = file.getName();
      values.put(MediaStore.Images.ImageColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
      values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
      values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
      values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
      values.put(MediaStore.Images.ImageColumns.ORIENTATION, degrees);
      values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
      values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
      if (location != null) {
         values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
         values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
      }
      try {
         return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } catch (Exception e) {
         Log.e("GalleryHelper", "Failed to add image to the gallery", e);
         return null;
      }
   }
}
