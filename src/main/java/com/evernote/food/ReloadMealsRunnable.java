/*
 * Asks the meal browser activity to refresh its meals, passing true.
 */
package com.evernote.food;

final class ReloadMealsRunnable implements Runnable {

  final MealBrowserActivity activity;

  ReloadMealsRunnable(MealBrowserActivity mealbrowseractivity)
  {
      super();
      this.activity = mealbrowseractivity;
  }

  @Override
  public final void run()
  {
    this.activity.refreshMeals(true);
  }
}
