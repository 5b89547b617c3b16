/*
 * Shows managed dialog 104 when run, unless MealActivity has already set cleanedUp.
 */
package com.evernote.food;

final class Show104DialogRunnable
  implements Runnable
{
  final MealActivity activity;

  Show104DialogRunnable(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (!this.activity.cleanedUp)
      this.activity.showDialog(104);
  }
}
