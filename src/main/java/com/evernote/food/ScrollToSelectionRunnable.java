/*
 * Moves the meal list to a saved position, when there is one, and then refreshes the meals,
 * passing true.
 */
package com.evernote.food;

import android.widget.ListView;

final class ScrollToSelectionRunnable implements Runnable {

  final MealBrowserActivity activity;
  final int position;
  
  ScrollToSelectionRunnable(MealBrowserActivity act, int pos) {
    super();
    this.activity = act;
    this.position = pos;
  }
  
  @Override
  public void run() {
    // INVALID_POSITION means there is no saved position, so only the refresh happens.
    if (this.position != ListView.INVALID_POSITION) {
      this.activity.listView.setSelection(this.position);
    }
    this.activity.refreshMeals(true);
  }

}
