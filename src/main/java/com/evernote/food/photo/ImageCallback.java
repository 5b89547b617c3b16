package com.evernote.food.photo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads a request's bitmap on the loader thread, reports whether the view still wants it, and
 * displays it.
 */
public interface ImageCallback 
{
    public void displayBitmap (ImageView view, Bitmap bmp);    
    public Bitmap loadBitmap ();
    public boolean isStillWanted (ImageView view);
}
