package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class LayoutIds {
   public static final int camera_portrait = R.layout.camera_portrait;
   public static final int camera_landscape = R.layout.camera_landscape;
   public static final int error_dialog = R.layout.error_dialog;
   public static final int progress_dialog = R.layout.progress_dialog;
   public static final int rotationFix = R.layout.rotation_fix;
   public static final int thumbnailItem = R.layout.thumbnail_item;
   public static final int multiShotDemo = R.layout.multi_shot_demo;
}
