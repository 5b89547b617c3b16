/*
 * Handles taps on the suggestion list by starting a PlaceSelectTask with the tapped row's
 * position, so the place details load off the UI thread.
 */
package com.evernote.food;

import android.view.View;
import android.widget.AdapterView;

final class MealLocationClickListener implements AdapterView.OnItemClickListener {
	
  final SelectMealLocationActivity activity;

  MealLocationClickListener(SelectMealLocationActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    new PlaceSelectTask(this).execute(new Integer[]{position});
  }
}
