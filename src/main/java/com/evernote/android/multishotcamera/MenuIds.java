package com.evernote.android.multishotcamera;

public final class MenuIds {
   /**
    * Integer resource ids that must match the ids in the packaged resources.
    */
   public static final int firstId = 2131230778;
   public static final int secondId = 2131230776;
   public static final int thirdId = 2131230777;
}
