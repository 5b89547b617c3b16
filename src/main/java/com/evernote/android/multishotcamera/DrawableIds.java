package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class DrawableIds {
   public static final int shutter_background = R.drawable.shutter_background;
   public static final int shutter_icon = R.drawable.shutter_icon;
   public static final int stateicon_one = R.drawable.stateicon_one;
   public static final int stateicon_two = R.drawable.stateicon_two;
   public static final int plus_icon = R.drawable.plus_icon;
   public static final int minus_icon = R.drawable.minus_icon;
   public static final int indicator_icon = R.drawable.indicator_icon;
   public static final int buttonpane_vertical_bg = R.drawable.buttonpane_vertical_bg;
   public static final int badge_icon = R.drawable.badge_icon;
}
