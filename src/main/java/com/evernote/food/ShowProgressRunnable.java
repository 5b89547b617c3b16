package com.evernote.food;

/**
 * Reveals the map container unless the activity was cleaned up.
 */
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
    // Visibility 0 is View.VISIBLE.
    if (!this.activity.cleanedUp)
      this.activity.mapContainer.setVisibility(0);
  }
}
