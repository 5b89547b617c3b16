/*
 * Keeps the latest location from one provider for LocationTracker, with hasFix telling whether
 * that location is current. An update sets the fix, while disabling the provider or statuses 0 and
 * 1 clear it. getLocation hides the stored location while no fix is held.
 */
package com.evernote.android.multishotcamera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

final class ProviderLocationListener implements LocationListener {
	Location lastLocation;
	boolean hasFix;
	String provider;
	final LocationTracker owner;

	public ProviderLocationListener(LocationTracker owner, String provider) {
		this.owner = owner;
		this.hasFix = false;
		this.provider = provider;
		this.lastLocation = new Location(this.provider);
	}

	@Override
	public final void onLocationChanged(Location location) {
		// A fix at exactly latitude 0 and longitude 0 is dropped as no location.
		if ((location.getLatitude() == 0.0D) && (location.getLongitude() == 0.0D)) {
			return;
		}
		if ((this.owner.callback != null) && (this.owner.enabled) && ("gps".equals(this.provider))) {
			LocationUpdateCallback localLocationUpdateCallback = this.owner.callback;
		}
		if (!this.hasFix)
		{
			Log.d("LocationManager", "Got first location.");
		}
		// setLocation may have stored null, so a fresh Location is created before the update is
		// copied in with set.
		if (this.lastLocation == null) {
			this.lastLocation = new Location(this.provider);
		}
		this.lastLocation.set(location);
		Log.d("LocationManager", "latitude: " + location.getLatitude() + " longitude: " + location.getLongitude());
		this.hasFix = true;
	}

	@Override
	public final void onProviderDisabled(String provider) {
		this.hasFix = false;
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case 0:
		case 1:
			this.hasFix = false;
			if ((this.owner.callback != null) && (this.owner.enabled) && ("gps".equals(provider))) {
				final LocationUpdateCallback localLocationUpdateCallback = this.owner.callback;
			}
		case 2:
		}
		return;
	}

	public final Location getLocation() {
		return (this.hasFix ? this.lastLocation : null);
	}

	/**
	 * Does not touch hasFix, so a seeded location is not reported until a live update arrives.
	 */
	public final void setLocation(Location last_location) {
		this.lastLocation = last_location;
	}
}
