/*
 * Collapses the search item's action view in the activity's options menu, when the menu exists,
 * and does nothing otherwise.
 */
package com.evernote.food;

final class CollapseSearchRunnable implements Runnable {

  final MealBrowserActivity activity;

  CollapseSearchRunnable(MealBrowserActivity mealbrowseractivity)
  {
      super();
      this.activity = mealbrowseractivity;
  }

  @Override
  public final void run()
  {
      // The options menu may not be set yet, so the collapse is skipped while it is null.
      if (activity.optionsMenu != null)
      {
          activity.optionsMenu.findItem(R.id.menu_search).collapseActionView();
      }
  }
}
