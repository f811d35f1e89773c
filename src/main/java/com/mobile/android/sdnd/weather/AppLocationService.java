package com.mobile.android.sdnd.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belmevia.lib.androidlog.Ln;

/**
 * Gives the device's last known location from a provider, or null when it has no fix (or the
 * provider is unknown or not allowed).
 */
public class AppLocationService {
	private final LocationManager _locationManager;

	public AppLocationService(Context context) {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLocation(String provider) {
		try {
			if (_locationManager != null)
				return _locationManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			Ln.w("AppLocationService", "getLocation() - %s", e);
		}
		return null;
	}
}
