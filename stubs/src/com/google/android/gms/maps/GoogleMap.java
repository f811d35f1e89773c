/* Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps; no package
 * serves it): only the members the share-location screen calls. No tiles are drawn; the map keeps its
 * location source, "my location" and camera target so the screen logic runs. */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
	private LocationSource _locationSource;
	private boolean _myLocationEnabled;
	private Location _myLocation;
	private LatLng _cameraTarget;

	private final LocationSource.OnLocationChangedListener _listener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			_myLocation = location;
		}
	};

	public void setLocationSource(LocationSource source) {
		if(_locationSource != null && _myLocationEnabled) {
			_locationSource.deactivate();
		}
		_locationSource = source;
		if(_locationSource != null && _myLocationEnabled) {
			_locationSource.activate(_listener);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		if(enabled == _myLocationEnabled) {
			return;
		}
		_myLocationEnabled = enabled;
		if(_locationSource != null) {
			if(enabled) {
				_locationSource.activate(_listener);
			}
			else {
				_locationSource.deactivate();
			}
		}
	}

	public boolean isMyLocationEnabled() {
		return _myLocationEnabled;
	}

	public Location getMyLocation() {
		return _myLocation;
	}

	public void animateCamera(CameraUpdate update) {
		_cameraTarget = update.target;
	}

	public LatLng getCameraTarget() {
		return _cameraTarget;
	}
}
