/*
 * Wraps MealActivity.showDialog(103) as a Runnable for deferred execution.
 */
package com.evernote.food;

final class Show103DialogRunnable
  implements Runnable
{
  final MealActivity activity;

  Show103DialogRunnable(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.showDialog(103);
  }
}
