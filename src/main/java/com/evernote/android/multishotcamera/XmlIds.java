/*
 * Re-exports the camera_preferences XML resource id as a constant.
 */
package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class XmlIds {
   public static final int camera_preferences = R.xml.camera_preferences;
}
