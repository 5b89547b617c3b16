/*
 * Wraps a call to MealActivity.openLocationPicker as a Runnable for deferred execution.
 */
package com.evernote.food;

final class OpenLocationPickerRunnable
  implements Runnable
{
  final MealActivity activity;

  OpenLocationPickerRunnable(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.openLocationPicker();
  }
}
