/*
 * Wraps a call to MealActivity.populateMeal as a Runnable for deferred execution.
 */
package com.evernote.food;

final class PopulateMealRunnable
  implements Runnable
{
  final MealActivity activity;

  PopulateMealRunnable(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.populateMeal();
  }
}
