/*
 * Starts a one-shot lookup of the user's location for a caller-supplied callback. It chooses a
 * fine-accuracy provider when GPS use is enabled in the app preferences, and a low-power coarse
 * one when network use is enabled. It falls back to any enabled provider when neither yields one.
 * It then registers a GPS listener and a network listener and starts a 20-second timeout timer.
 * The two listeners share this object's manager, timer and callback; whichever gets a fix first
 * cancels the timer and unregisters both listeners.
 */
package com.evernote.food;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.util.Timer;

/**
 * Helper object to get current user location
 */
public final class LocationFinder {

  /**
   * Fetched lazily on the first call and then kept for later calls.
   */
  LocationManager locationManager;
  
  String gpsProvider;
  String networkProvider;

  /**
   * Each listener holds this finder so it can reach the timer, the callback and the other listener
   * when a fix arrives.
   */
  LocationListener gpsListener = new GpsLocationListener(this);
  LocationListener networkListener = new NetworkLocationListener(this);
  
  Timer timeoutTimer;
  LocationCallback callback;
  
  /**
   * Returns true once at least one provider is registered and the timeout is scheduled. It returns
   * false when there is no location manager, when both sources are disabled in the preferences,
   * when no provider is found, or when any exception is thrown.
   */
  public final boolean startLocating(Context context, LocationCallback callback) {
    boolean bool = false;
    try {
      this.callback = callback;
      
      if (this.locationManager == null) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      }
  
      if (this.locationManager == null) {
        Log.d("MyLocation", "No location manager ... returning false");
        
      } else {
        boolean gpsEnabled = AppPrefs.isGpsUseEnabled(context);
        boolean networkEnabled = AppPrefs.isNetworkUseEnabled(context);
  
        // Both preference switches off means no provider is even looked up.
        if (!gpsEnabled && !networkEnabled) {
          Log.d("MyLocation", "Neither GPS or network are enabled in settings ... returning false");
        } else {      
          if (gpsEnabled) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // Passing true limits the choice to enabled providers, so the result can be null.
            this.gpsProvider = this.locationManager.getBestProvider(criteria, true);
            Log.d("MyLocation", "Selected GPS location provider: " + this.gpsProvider);
          }
      
          if (networkEnabled) {
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // Low power and coarse accuracy steer this choice toward a cheaper provider than the
            // fine-accuracy one.
            this.networkProvider = this.locationManager.getBestProvider(criteria, true);
            Log.d("MyLocation", "Selected Network location provider: " + this.networkProvider);
          }
      
          // An empty Criteria matches any enabled provider, so this catches the case where the
          // preferred criteria found nothing.
          if ((this.gpsProvider == null) && (this.networkProvider == null)) {
            Criteria criteria = new Criteria();
            this.networkProvider = this.locationManager.getBestProvider(criteria, true);
            Log.d("MyLocation", "Selected fallback location provider: " + this.networkProvider);
          }
      
          if (this.gpsProvider == null && this.networkProvider == null) {
            Log.d("MyLocation", "We have no provider ... returning false");
          } else {
            // Both criteria can pick the same provider. For example, if both return "gps", the
            // network slot is cleared so that provider gets one listener, not two.
            if (this.networkProvider != null && this.gpsProvider != null && this.networkProvider.equals(this.gpsProvider)) {
              this.networkProvider = null;
            }
        
            if (this.gpsProvider != null) {
              // A minimum time of 0 ms and a distance of 0 m ask for updates as often as the
              // provider gives them. The first one ends the lookup anyway.
              this.locationManager.requestLocationUpdates(this.gpsProvider, 0L, 0.0F, this.gpsListener);
            }
        
            if (this.networkProvider != null) {
              this.locationManager.requestLocationUpdates(this.networkProvider, 0L, 0.0F, this.networkListener);
            }
        
            this.timeoutTimer = new Timer();
            // 20L * 1000L = 20000 ms, so the timeout task runs 20 seconds after the start unless a
            // listener cancels the timer first.
            this.timeoutTimer.schedule(new LocationTimeoutTask(this), 20L * 1000L);
        
            bool = true;
          }
        }
      }
    } catch (Exception ex) {
      // Any failure in setup is logged, and the method then returns false.
      Log.e("MyLocation", "Error initiating current location fix", ex);
    }

    return bool;
  }
}
