package com.evernote.android.multishotcamera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public final class MediaHelper {
   private static final String TAG = "MediaHelper";

   /**
    * Reads the EXIF GPS position of a JPEG; null when it has none or can't be read.
    */
   public static float[] readLocation(String filePath) {
      try {
         final float[] latLong = new float[2];
         if (new ExifInterface(filePath).getLatLong(latLong)) {
            Log.d(TAG, "location of " + filePath + ": " + latLong[0] + "," + latLong[1]);
            return latLong;
         }
      } catch (IOException e) {
         Log.e(TAG, "can't read exif of " + filePath, e);
      }
      Log.d(TAG, "no location in " + filePath);
      return null;
   }

   /**
    * Tells other apps that a new picture is in the media store.
    */
   public static void notifyNewImage(Context context, Uri uri) {
      context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
   }
}
