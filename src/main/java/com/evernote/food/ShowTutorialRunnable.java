/*
 * Shows the tutorial via TutorialActivity.showIfFirstRun, unless the activity is finishing.
 */
package com.evernote.food;

final class ShowTutorialRunnable implements Runnable {

  final MealBrowserActivity activity;

  ShowTutorialRunnable(MealBrowserActivity mealbrowseractivity)
  {
      super();
      this.activity = mealbrowseractivity;
  }

  @Override
  public final void run()
  {
      // A finishing activity is skipped so the tutorial does not open over it.
      if (!activity.isFinishing())
          TutorialActivity.showIfFirstRun(activity);
  }
}
