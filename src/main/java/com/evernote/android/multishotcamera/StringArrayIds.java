package com.evernote.android.multishotcamera;

import com.evernote.food.R;

/**
 * Resource id of the array of "<width>x<height>" picture size candidates.
 */
public final class StringArrayIds {
   public static final int pictureSizeArray = R.array.camera_picture_sizes;
}
