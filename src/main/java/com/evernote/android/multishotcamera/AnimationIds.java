package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class AnimationIds {
   public static final int fade_in_portrait = R.anim.fade_in_portrait;
   public static final int fade_out_portrait = R.anim.fade_out_portrait;
   public static final int slide_in_portrait = R.anim.slide_in_portrait;
   public static final int slide_out_portrait = R.anim.slide_out_portrait;
   public static final int fade_in_landscape = R.anim.fade_in_landscape;
   public static final int fade_out_landscape = R.anim.fade_out_landscape;
   public static final int slide_in_landscape = R.anim.slide_in_landscape;
   public static final int slide_out_landscape = R.anim.slide_out_landscape;
}
