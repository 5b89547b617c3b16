/*
 * Single-method callback through which code hands a Bitmap to a listener.
 */
package com.evernote.android.multishotcamera;

import android.graphics.Bitmap;

interface BitmapCallback {
   void onBitmap(Bitmap bitmap);
}
