/* Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps; no package
 * serves it): only the members the share-location screen calls. No tiles are drawn; the map keeps its
 * location source, "my location" and camera target so the screen logic runs. */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);
	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
