package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class MenuIds {
   /**
    * Integer resource ids that must match the ids in the packaged resources.
    */
   public static final int preview_error = R.string.preview_error;
   public static final int picture_error = R.string.picture_error;
   public static final int open_camera_error = R.string.open_camera_error;
   public static final int imageSaveFailed = R.string.image_save_failed;
}
