/*
 * SyncProgressListener posts this task to the UI thread when a guid's sync state changes; running
 * it calls setRefreshPaused with inProgress on the browser activity.
 */
package com.evernote.food;

final class MarkSyncRunnable
  implements Runnable
{
  final SyncProgressListener listener;
  final MealBrowserActivity activity;
  final String guid;
  final boolean inProgress;

  MarkSyncRunnable(SyncProgressListener listener, MealBrowserActivity activity, String guid, boolean inProgress)
  {
    this.listener = listener;
    this.activity = activity;
    this.guid = guid;
    this.inProgress = inProgress;
  }

  @Override
  public final void run()
  {
    this.activity.setRefreshPaused(this.inProgress);
  }
}
