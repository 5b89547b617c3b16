/*
 * Wraps a call to MealActivity.saveAndClose as a Runnable for deferred execution.
 */
package com.evernote.food;

final class SaveAndCloseRunnable
  implements Runnable
{
  final MealActivity activity;

  SaveAndCloseRunnable(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.saveAndClose();
  }
}
