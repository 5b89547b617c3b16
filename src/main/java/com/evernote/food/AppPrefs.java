/*
 * Reads the app's settings from the default shared preferences, and each getter falls back to a
 * fixed default when its key is absent. clearPreferences wipes the settings but keeps a short list
 * of keys. Image size is stored as one of the strings in the image_size_values array resource, and
 * getImageSize turns it into a ResizeMode.
 */
package com.evernote.food;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.evernote.food.photo.ResizeMode;

public final class AppPrefs
{
  /**
   * These are the keys that clearPreferences leaves in place. Arrays.asList gives a fixed-size
   * list, so adding or removing entries at runtime throws.
   */
  public static final List<String> preservedKeys = Arrays.asList(new String[]{"TUTORIAL_SHOWN_PREF", "AppRatingStatus", "AppRatingTimestamp", "ImageReorderTipAck"});

  public static ResizeMode getImageSize(Context context)
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String[] sizeValues = context.getResources().getStringArray(R.array.image_size_values);
    // With no stored value, the default is the first array entry on API level 10 or higher and the
    // third entry below it. The array needs at least three entries.
    String str = preferences.getString("ImageSize", sizeValues[Build.VERSION.SDK_INT >= 10 ? 0 : 2]);
    // Index 1 maps to Medium and index 2 to Small. Index 0 and any unrecognised string fall
    // through to Large, so API level 9 with nothing stored yields Small.
    if (str.equals(sizeValues[1]))
      return ResizeMode.Medium;
    if (str.equals(sizeValues[2]))
      return ResizeMode.Small;
    return ResizeMode.Large;
  }

  public static boolean isWifiSyncOnly(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WifiSyncOnly", false);
  }

  public static boolean isAddImagesToGallery(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AddImagesToGallery", true);
  }

  public static boolean isEnableAutoTitle(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableAutoTitle", true);
  }

  public static boolean isGpsUseEnabled(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("GpsUseEnabled", true);
  }

  public static boolean isNetworkUseEnabled(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NetworkUseEnabled", true);
  }

  public static boolean isAttachImagesFromDevice(Context context)
  {
    // True only for the exact value "device"; a missing key or any other value gives false.
    String str = PreferenceManager.getDefaultSharedPreferences(context).getString("AttachImages", null);
    if (str != null)
      return str.equals("device");
    return false;
  }

  public static boolean isTakePhotosWith(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("TakePhotosWith", false);
  }

  public static SharedPreferences getPreferences(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  
  public static void clearPreferences(Context context) {
	    final SharedPreferences preferences = getPreferences(context);
	    Iterator<String> iterator = preferences.getAll().keySet().iterator();
	    // Removals are staged on one editor and written together by the synchronous commit, so
	    // nothing changes until every key has been checked.
	    android.content.SharedPreferences.Editor editor = preferences.edit();
	    while (iterator.hasNext()) {
	    	final String str = iterator.next();
	    	if (!preservedKeys.contains(str))
	    		editor.remove(str);
	      }
	    editor.commit();
}
}
