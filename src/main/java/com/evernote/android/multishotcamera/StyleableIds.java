package com.evernote.android.multishotcamera;

public final class StyleableIds {
   /**
    * Attribute id arrays. Order inside each array matters, because styled attribute lookups index
    * by position.
    */
   public static final int[] firstArray = new int[]{2130772052, 2130772053, 2130772054, 2130772055};
   public static final int[] fifthArray = new int[]{2130772056, 2130772058, 2130772059, 2130772060};
   public static final int[] fourthArray = new int[]{2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069};
   public static final int[] secondArray = new int[]{2130772056, 2130772057};
   public static final int[] sixthArray = new int[]{2130772049, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076};
   public static final int[] thirdArray = new int[]{2130772051};
}
