/*
 * Static wrappers over JPEG operations. Each takes a source and a destination file path and
 * forwards every argument unchanged to LibJpegTran. The "jpegtran" native library is loaded once,
 * when the class initializes.
 */
package com.evernote.android.multishotcamera;

import android.util.Log;

// Native JPEG operations backed by the jpegtran library
public class NativeImageUtil {

   private static boolean nativeLoaded = false;
   
   static {
      // A failed load is logged and swallowed, so the class still initializes; nativeLoaded
      // becomes true only after a successful load.
      try{
         System.loadLibrary( "jpegtran" );
         nativeLoaded = true;
      } catch ( UnsatisfiedLinkError e ) {
         Log.e("NativeImageUtil", "Couldn't load libjpeg");
      }
   }
   
   public static void adjustJpegQuality( String jpegFileSrc, String jpegFileDst, int quality ) { LibJpegTran.adjustJpegQuality( jpegFileSrc, jpegFileDst, quality ); }
   public static void scaleJpegImage( String jpegFileSrc, String jpegFileDst, int scaleNum, int scaleDenom ) { LibJpegTran.scaleJpegImage( jpegFileSrc, jpegFileDst, scaleNum, scaleDenom ); }
   public static void cropJpegImage( String jpegFileSrc, String jpegFileDst, int left, int top, int width, int height ) { LibJpegTran.cropJpegImage( jpegFileSrc, jpegFileDst, left, top, width, height ); }
   public static void rotateJpegImage( String jpegFileSrc, String jpegFileDst, int rot ) { LibJpegTran.rotateJpegImage( jpegFileSrc, jpegFileDst, rot ); }
   public static void flipJpegImage( String jpegFileSrc, String jpegFileDst, int flipType ) { LibJpegTran.flipJpegImage( jpegFileSrc, jpegFileDst, flipType ); }

   
}
