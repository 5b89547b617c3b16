/*
 * Starts a default sync with the stored context, but only if the MealSaver still reports pending
 * changes; a run with nothing unsaved does nothing.
 */
package com.evernote.food;

import android.content.Context;

import com.evernote.ui.food.MealSaver;
import com.evernote.util.SyncUtils;

final class NetworkRetryRunnable
  implements Runnable
{
  final MealActivity activity;
  final MealSaver saver;
  final Context context;

  NetworkRetryRunnable(MealActivity activity, MealSaver saver, Context context)
  {
    this.activity = activity;
    this.saver = saver;
    this.context = context;
  }

  @Override
  public final void run()
  {
    if (this.saver.hasPendingChanges())
      SyncUtils.syncWithDefaults(this.context);
  }
}
