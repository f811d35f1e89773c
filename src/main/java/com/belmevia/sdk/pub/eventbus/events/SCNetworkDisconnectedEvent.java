/*
 * Event carrying the Android NetworkInfo of the connection that was lost, set at construction and
 * returned unchanged by its getter.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.net.NetworkInfo;

/**
 * The network connection was lost.
 */
public class SCNetworkDisconnectedEvent extends SCBaseEvent {
	private final NetworkInfo _networkInfo;

	public SCNetworkDisconnectedEvent(NetworkInfo networkInfo) {
		_networkInfo = networkInfo;
	}

	public NetworkInfo getNetworkInfo() {
		return _networkInfo;
	}
}
