/*
 * A UI-thread task that SyncProgressListener posts to show a sync message as a toast on the
 * browser activity.
 */
package com.evernote.food;

import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  final SyncProgressListener listener;
  final MealBrowserActivity activity;
  final String message;

  ToastRunnable(SyncProgressListener listener, MealBrowserActivity activity, String message)
  {
    this.listener = listener;
    this.activity = activity;
    this.message = message;
  }

  @Override
  public final void run()
  {
    // Duration 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.activity, this.message, 0).show();
  }
}
