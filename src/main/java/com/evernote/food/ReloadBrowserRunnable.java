/*
 * Runs the meal browser activity's logOut when the runnable is executed.
 */
package com.evernote.food;

final class ReloadBrowserRunnable implements Runnable {

  final MealBrowserActivity activity;

  ReloadBrowserRunnable(MealBrowserActivity mealbrowseractivity)
  {
      super();
      this.activity = mealbrowseractivity;
  }

  @Override
  public final void run()
  {
      this.activity.logOut();
  }
}
