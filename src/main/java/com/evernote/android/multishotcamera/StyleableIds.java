/*
 * Holds six int arrays of attribute ids: three refer to R.styleable entries and three are spelled
 * out as literal values.
 */
package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class StyleableIds {
   public static final int[] firstArray = R.styleable.ListPreference;
   public static final int[] fifthArray = R.styleable.IconListPreference;
   public static final int[] fourthArray = new int[]{2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069};
   public static final int[] secondArray = new int[]{2130772056, 2130772057};
   public static final int[] sixthArray = new int[]{2130772049, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076};
   public static final int[] thirdArray = R.styleable.CameraPreference;
}
