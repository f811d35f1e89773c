/*
 * Reports whether the active network is connected, asking the system connectivity service on each
 * call.
 */
package com.mobile.android.sdnd.Internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {
	private final Context _context;

	public ConnectionDetector(Context context) {
		_context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline, like the missing service above.
		return info != null && info.isConnected();
	}
}
