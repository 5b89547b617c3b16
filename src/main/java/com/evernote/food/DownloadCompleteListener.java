/*
 * One-shot save listener that unregisters itself from the MealSaver after one success or failure.
 * On success it also starts a sync with default settings, using the application context rather
 * than the activity.
 */
package com.evernote.food;

import com.evernote.food.dao.Meal;
import com.evernote.ui.food.MealSaver;
import com.evernote.ui.food.SaveListener;
import com.evernote.util.SyncUtils;

final class DownloadCompleteListener
  implements SaveListener
{
  final MealActivity activity;
  final MealSaver saver;

  DownloadCompleteListener(MealActivity activity, MealSaver saver)
  {
    this.activity = activity;
    this.saver = saver;
  }

  @Override
  public final void onSaveFailed(Meal meal, Exception error)
  {
    this.saver.removeListener(this);
  }

  @Override
  public final void onSaved()
  {
    this.saver.removeListener(this);
    SyncUtils.syncWithDefaults(this.activity.getApplicationContext());
  }
}
