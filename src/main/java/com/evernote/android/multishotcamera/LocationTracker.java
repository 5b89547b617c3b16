/*
 * Keeps a current location from up to two system providers through ProviderLocationListener
 * objects. setEnabled registers or removes the listeners only when the flag changes.
 * startLocationUpdates picks the providers and seeds each listener, and getLocation returns the
 * first listener that holds a live fix.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public final class LocationTracker {
	private String gpsProvider = null;
	private String networkProvider = null;
	/**
	 * Slot 0 serves gpsProvider and slot 1 serves networkProvider. The loop order in getLocation
	 * makes slot 0 win when both have a fix.
	 */
	ProviderLocationListener[] listeners = {
			new ProviderLocationListener(this, "gps"),
			new ProviderLocationListener(this, "network") };
	private Context context;
	LocationUpdateCallback callback;
	boolean enabled;
	private LocationManager locationManager;

	public LocationTracker(Context c) {
		this.context = c;
		this.callback = null;
	}

	public final Location getLocation() {
		if (!this.enabled)
			return null;
		for (int i = 0; i < this.listeners.length; ++i) {
			Location location = this.listeners[i].getLocation();
			if (location != null)
				return location;
		}
		Log.d("LocationManager", "No location received yet.");
		return null;
	}

	public final void setEnabled(boolean enabled) {
		// Acting only on a change keeps repeated calls from registering or removing the listeners
		// twice.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled)
				startLocationUpdates();
			else
				stopLocationUpdates();
		}
	}

	/**
	 * Runs getBestProvider queries with different criteria, limited to enabled providers, then
	 * asks each chosen provider for every update, with zero interval and zero distance.
	 */
	private void startLocationUpdates() {
		if (this.locationManager == null) {
			this.locationManager = ((LocationManager) this.context
					.getSystemService("location"));
		}
		if (this.locationManager == null)
			return;
		try {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(1);
			this.gpsProvider = this.locationManager.getBestProvider(criteria,
					true);
			Log.d("LocationManager", "Selected GPS location provider: "
					+ this.gpsProvider);
			criteria = new Criteria();
			criteria.setPowerRequirement(1);
			criteria.setAccuracy(2);
			this.networkProvider = this.locationManager.getBestProvider(
					criteria, true);
			Log.d("LocationManager", "Selected Network location provider: "
					+ this.networkProvider);
			// When neither query matched, any enabled provider becomes networkProvider.
			if ((this.gpsProvider == null) && (this.networkProvider == null)) {
				criteria = new Criteria();
				this.networkProvider = this.locationManager.getBestProvider(
						criteria, true);
				Log.d("LocationManager",
						"Selected fallback location provider: "
								+ this.networkProvider);
			}
			if ((this.gpsProvider == null) && (this.networkProvider == null)) {
				Log.d("LocationManager",
						"We have no location provider ... returning false");
				return;
			}
			if (this.networkProvider != null) {
				if (this.gpsProvider != null) {
					// If both queries chose the same provider, only slot 0 registers, so one
					// provider does not feed two listeners.
					if (this.networkProvider.equals(this.gpsProvider)) {
						this.networkProvider = null;
					}
				}
			}
			if (this.gpsProvider != null) {
				// The last known location is only stored. getLocation still skips this listener
				// until onLocationChanged sets hasFix.
				this.listeners[0].setLocation(this.locationManager
						.getLastKnownLocation(this.gpsProvider));
				if (this.listeners[0].lastLocation != null) {
					Log.d("LocationManager",
							"last location 0: "
									+ this.listeners[0].lastLocation.toString());
				}

				this.locationManager.requestLocationUpdates(this.gpsProvider,
						0L, 0.0F, this.listeners[0]);
			}
			if (this.networkProvider != null) {
				this.listeners[1].setLocation(this.locationManager
						.getLastKnownLocation(this.networkProvider));
				if (this.listeners[1].lastLocation != null) {
					Log.d("LocationManager",
							"last location 1: "
									+ this.listeners[1].lastLocation.toString());
				}
				this.locationManager.requestLocationUpdates(
						this.networkProvider, 0L, 0.0F, this.listeners[1]);
			}
		} catch (Exception e) {
			// Failures here, such as a SecurityException, are logged and may leave only one
			// listener registered.
			Log.e("LocationManager", "Error initiating current location fix", e);
		}
	}

	private void stopLocationUpdates() {
		if (this.locationManager != null) {
			// Both listeners are removed whether or not they were registered, each in its own try,
			// so one failure does not skip the other.
			for (int i = 0; i < this.listeners.length; ++i) {
				try {
					this.locationManager.removeUpdates(this.listeners[i]);
				} catch (Exception e) {
					Log.i("LocationManager",
							"fail to remove location listners, ignore", e);
				}
			}
			Log.d("LocationManager", "stopReceivingLocationUpdates");
		}
		if (this.callback != null) {
			LocationUpdateCallback callback = this.callback;
		}
	}
}
