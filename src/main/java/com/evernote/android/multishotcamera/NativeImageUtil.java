package com.evernote.android.multishotcamera;

import android.util.Log;

// Native JPEG operations backed by the jpegtran library
public class NativeImageUtil {

   private static boolean nativeLoaded = false;
   
   static {
      // A failed load is logged and nativeLoaded stays false. Any native method called afterwards
      // throws UnsatisfiedLinkError.
      try{
         System.loadLibrary( "jpegtran" );
         nativeLoaded = true;
      } catch ( UnsatisfiedLinkError e ) {
         Log.e("NativeImageUtil", "Couldn't load libjpeg");
      }
   }
   
   public static native void adjustJpegQuality( String jpegFileSrc, String jpegFileDst, int quality );
   public static native void scaleJpegImage( String jpegFileSrc, String jpegFileDst, int newWidth, int newHeight );
   public static native void cropJpegImage( String jpegFileSrc, String jpegFileDst, int left, int top, int width, int height );
   public static native void rotateJpegImage( String jpegFileSrc, String jpegFileDst, int rot );
   public static native void flipJpegImage( String jpegFileSrc, String jpegFileDst, int flipType );

   
}
