/* Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps; no package
 * serves it): only the members the share-location screen calls. No tiles are drawn; the map keeps its
 * location source, "my location" and camera target so the screen logic runs. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap _map;

	/**
	 * An empty frame where the map would be drawn (a layout's fragment tag needs a view).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * The callback runs on the main thread after the call returns, as with the real map.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(_map == null) {
					_map = new GoogleMap();
				}
				callback.onMapReady(_map);
			}
		});
	}
}
