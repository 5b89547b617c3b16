/*
 * Makes MealActivity's mapContainer visible when run, skipping this once cleanedUp is set so a
 * torn-down activity's views are left alone.
 */
package com.evernote.food;

import android.view.View;

final class ShowProgressRunnable
  implements Runnable
{
  final MealActivity activity;

  ShowProgressRunnable(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (!this.activity.cleanedUp)
      this.activity.mapContainer.setVisibility(View.VISIBLE);
  }
}
