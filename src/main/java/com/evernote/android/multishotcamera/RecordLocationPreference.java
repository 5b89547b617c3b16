/*
 * An icon list setting whose getValue bypasses the cached list value. It reports "on" only when
 * the stored "pref_camera_recordlocation_key" string is exactly "on"; a missing key defaults to
 * "none" and so reads "off".
 */
package com.evernote.android.multishotcamera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * Preference whose value reports whether location recording is "on" or "off".
 */
public class RecordLocationPreference extends IconListPreference {
  private final ContentResolver contentResolver;

  public RecordLocationPreference(Context aContext, AttributeSet attrs) {
    super(aContext, attrs);

    this.contentResolver = aContext.getContentResolver();
  }

  @Override
  public final String getValue() {
    final SharedPreferences sharedPreferences = getPreferences();
    final ContentResolver cr = contentResolver;

    return isRecordingLocationEnabled(sharedPreferences) ? "on" : "off";
  }

  /**
   * Being static, this can be called with only a SharedPreferences, without building the
   * preference.
   */
  public static boolean isRecordingLocationEnabled(SharedPreferences preferences) {
    return "on".equals(preferences.getString("pref_camera_recordlocation_key",
        "none"));
  }
}
