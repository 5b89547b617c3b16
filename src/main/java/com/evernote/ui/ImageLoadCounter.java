/*
 * Counts photos bound by the meal's photo adapter and stops the timeline screen's progress
 * indicator once the third photo is bound, or every photo when there are fewer than three.
 */
package com.evernote.ui;

import android.util.Log;

import com.evernote.food.meal.PhotoBoundListener;

final class ImageLoadCounter
  implements PhotoBoundListener
{
  final MealLoadTask task;
  private int loadCount;

  ImageLoadCounter(MealLoadTask paramMealLoadTask)
  {
    this.task = paramMealLoadTask;
    this.loadCount = 0;
  }

  public final void onPhotoBound(long paramLong)
  {
    this.loadCount = (1 + this.loadCount);
    Log.d("FacebookTimelineActivity", "imageLoaded photoId=" + paramLong + " loadCount=" + this.loadCount);
    // With 2 photos the second bind matches size(). With 5 photos the third bind matches 3, and
    // later binds match neither test.
    if ((this.loadCount == 3) || (this.loadCount == this.task.activity.photoUris.size()))
      this.task.activity.runOnUiThread(new ImageLoadDoneRunnable(this));
  }
}
