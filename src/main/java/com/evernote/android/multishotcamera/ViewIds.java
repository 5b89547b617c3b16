package com.evernote.android.multishotcamera;

/**
 * Integer resource ids that must match the ids in the packaged resources.
 */
public final class ViewIds {
   public static final int firstId = 2131427342;
   public static final int secondId = 2131427338;
   public static final int thirdId = 2131427337;
}
