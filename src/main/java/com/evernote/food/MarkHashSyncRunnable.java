/*
 * SyncProgressListener posts this task to the UI thread when a hash's sync state changes; running
 * it calls notifyDataChanged on the browser activity.
 */
package com.evernote.food;

final class MarkHashSyncRunnable
  implements Runnable
{
  final SyncProgressListener listener;
  final MealBrowserActivity activity;
  final String hash;
  final boolean inProgress;

  MarkHashSyncRunnable(SyncProgressListener listener, MealBrowserActivity activity, String hash, boolean inProgress)
  {
    this.listener = listener;
    this.activity = activity;
    this.hash = hash;
    this.inProgress = inProgress;
  }

  @Override
  public final void run()
  {
    this.activity.notifyDataChanged();
  }
}
