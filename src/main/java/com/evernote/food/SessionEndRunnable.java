/*
 * Task SyncProgressListener posts to the UI thread after a session ends or on
 * onEnabledChanged(true); it calls refreshMeals(true).
 */
package com.evernote.food;

final class SessionEndRunnable
  implements Runnable
{
  final SyncProgressListener listener;
  final MealBrowserActivity activity;

  SessionEndRunnable(SyncProgressListener listener, MealBrowserActivity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.refreshMeals(true);
  }
}
