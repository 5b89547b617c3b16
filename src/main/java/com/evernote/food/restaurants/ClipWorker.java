/*
 * Runnable that passes its activity, place and bitmaps to RestaurantClippingService.clipAndSend,
 * so the caller can run that work on another thread. All three values are fixed when it is made.
 */
package com.evernote.food.restaurants;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evernote.food.adapters.PlaceSuggestion;

import java.util.List;

/** Off the UI thread: writes the clip's bitmaps and starts the clipping service. */
final class ClipWorker implements Runnable
{
  private final Activity activity;
  private final PlaceSuggestion place;
  private final List<Bitmap> bitmaps;

  ClipWorker(Activity activity, PlaceSuggestion place, List<Bitmap> bitmaps)
  {
    this.activity = activity;
    this.place = place;
    this.bitmaps = bitmaps;
  }

  public void run()
  {
    RestaurantClippingService.clipAndSend(activity, place, bitmaps);
  }
}
