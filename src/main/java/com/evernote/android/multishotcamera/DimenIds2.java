package com.evernote.android.multishotcamera;

public final class DimenIds2 {
   /**
    * Resource id that must match the packaged resources.
    */
   public static final int dimenId = 2131099648;
}
