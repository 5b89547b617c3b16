package com.evernote.android.multishotcamera;

import android.content.res.Resources;
import android.hardware.Camera;
import android.location.Location;

public final class DisplayUtil {
   private static final float density;

   static {
      density = Resources.getSystem().getDisplayMetrics().density;
   }

   public static Object checkNotNull(Object object) {
      if (object == null) {
         throw new NullPointerException();
      }
      return object;
   }

   public static boolean objectsEqual(Object a, Object b) {
      return a == b || (a != null && a.equals(b));
   }

   public static int dpToPx(int dp) {
      return Math.round(dp * density);
   }

   /**
    * Puts the location into the picture's GPS fields; a null location clears them.
    */
   public static void setGpsData(Camera.Parameters parameters, Location location) {
      parameters.removeGpsData();
      parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
      if (location != null) {
         final double latitude = location.getLatitude();
         final double longitude = location.getLongitude();
         if (latitude != 0.0d || longitude != 0.0d) {
            parameters.setGpsLatitude(latitude);
            parameters.setGpsLongitude(longitude);
            parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
            parameters.setGpsAltitude(location.hasAltitude() ? location.getAltitude() : 0);
            if (location.getTime() != 0) {
               parameters.setGpsTimestamp(location.getTime() / 1000);
            }
         }
      }
   }
}
