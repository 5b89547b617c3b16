/*
 * Shows a long toast saying the meal save failed, using the application context.
 */
package com.evernote.food;

import android.widget.Toast;

final class SaveFailedToast implements Runnable {

  final SaveMealCallback callback;

  SaveFailedToast(SaveMealCallback savemealcallback)
  {
      this.callback = savemealcallback;
  }

  @Override
  public final void run()
  {
      // The context is reached through callback, then its task, then that task's activity.
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.callback.activity.activity.getApplicationContext(), R.string.meal_save_failed, 1).show();
  }
}
