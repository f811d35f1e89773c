/* Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps; no package
 * serves it): only the members the share-location screen calls. No tiles are drawn; the map keeps its
 * location source, "my location" and camera target so the screen logic runs. */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		// Longitude is wrapped into [-180, 180).
		this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
