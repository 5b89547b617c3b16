/*
 * Handles fixes from the network-side provider of a LocationFinder. It mirrors the GPS listener:
 * the first fix cancels the timeout, goes to the callback, and unregisters both listeners.
 * Provider state callbacks are ignored.
 */
package com.evernote.food;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener {

  final LocationFinder finder;
  
  NetworkLocationListener(LocationFinder finder) {
    this.finder = finder;
  }
  
  @Override
  public void onLocationChanged(Location location) {
    // Cancelling the timer first stops the pending timeout task from firing after a location has
    // been delivered.
    this.finder.timeoutTimer.cancel();
    this.finder.callback.onLocation(location);
    this.finder.locationManager.removeUpdates(this);
    this.finder.locationManager.removeUpdates(this.finder.gpsListener);
  }

  @Override
  public void onProviderDisabled(String provider) {
    // No implementation
  }

  @Override
  public void onProviderEnabled(String provider) {
    // No implementation
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle bundle) {
    // No implementation
  }
}
