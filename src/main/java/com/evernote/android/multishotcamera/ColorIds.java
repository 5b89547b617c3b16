/*
 * Re-exports three color resource ids from R under generic field names.
 */
package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class ColorIds {
   public static final int firstId = R.color.camera_shade;
   public static final int secondId = R.color.camera_thumbnail_bg;
   public static final int thirdId = R.color.camera_panel_bg;
}
