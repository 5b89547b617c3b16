/*
 * Sets the meal's location from a location update, but only while the meal metadata has neither
 * latitude nor longitude.
 */
package com.evernote.food;

import android.location.Location;

final class LocationUpdateListener extends LocationCallback
{
  final MealActivity activity;

  LocationUpdateListener(MealActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onLocation(Location location)
  {
    // A null fix changes nothing, and neither does a meal that already has either coordinate.
    if ((location != null) && (!this.activity.meal.getMetadata().hasLatitude()) && (!this.activity.meal.getMetadata().hasLongitude()))
      this.activity.setLocation(location.getLatitude(), location.getLongitude());
  }
}
