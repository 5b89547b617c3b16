/*
 * Stops the timeline activity's progress indicator; ImageLoadCounter runs it through
 * runOnUiThread.
 */
package com.evernote.ui;

final class ImageLoadDoneRunnable
  implements Runnable
{
  final ImageLoadCounter counter;

  ImageLoadDoneRunnable(ImageLoadCounter paramImageLoadCounter)
  {
    this.counter = paramImageLoadCounter;
  }

  public final void run()
  {
    this.counter.task.activity.stopProgress();
  }
}
