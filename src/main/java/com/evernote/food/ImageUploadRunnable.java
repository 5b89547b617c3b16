/*
 * Attaches a batch of photos to the meal off the UI thread. It waits for
 * MealActivity.photoProcessor, then attaches each image set, or each path when imageSets is null.
 * Handler message 0 follows every attach and message 1 marks the end. Any failure, including a
 * missing processor, schedules a refresh; then the callback and checkMealSize run.
 */
package com.evernote.food;

import android.os.Handler;

import com.evernote.android.multishotcamera.ImageUtil;

import java.util.List;

final class ImageUploadRunnable
  implements Runnable
{
  final MealActivity activity;
  final List imageSets;
  final boolean flag;
  final Handler handler;
  final List paths;
  final Runnable callback;

  ImageUploadRunnable(MealActivity activity, List imageSets, boolean flag, Handler handler, List paths, Runnable callback)
  {
    this.activity = activity;
    this.imageSets = imageSets;
    this.flag = flag;
    this.handler = handler;
    this.paths = paths;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    // Wait up to two seconds for the photo processor to become available.
    int attempt = 0;
    try
    {
      // Polls up to 10 times at 200 ms; an interrupt ends the wait early and falls through to the
      // null check.
      for (; (attempt < 10) && (this.activity.photoProcessor == null); attempt++)
        Thread.sleep(200L);
    }
    catch (InterruptedException e)
    {
    }
    boolean failed;
    if (this.activity.photoProcessor == null)
    {
      failed = true;
    }
    else if (this.imageSets != null)
    {
      failed = false;
      for (ImageUtil.ImageSet imageSet : (List<ImageUtil.ImageSet>)this.imageSets)
      {
        // |= keeps failed true once any attach returns false, while later images are still
        // attempted.
        failed |= !this.activity.attachPhoto(imageSet.fullSizedPath, false, this.flag, imageSet);
        this.handler.sendEmptyMessage(0);
      }
    }
    else
    {
      failed = false;
      for (String path : (List<String>)this.paths)
      {
        failed |= !this.activity.attachPhotoPath(path, false, this.flag);
        this.handler.sendEmptyMessage(0);
      }
    }
    this.handler.sendEmptyMessage(1);
    if (failed)
      this.activity.scheduleRefresh();
    if (this.callback != null)
      this.callback.run();
    this.activity.checkMealSize();
  }
}
