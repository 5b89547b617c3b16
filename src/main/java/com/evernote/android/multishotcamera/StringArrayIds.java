package com.evernote.android.multishotcamera;

/**
 * Resource id of the array of "<width>x<height>" picture size candidates.
 */
public final class StringArrayIds {
   public static final int pictureSizeArray = 2131689473;
}
