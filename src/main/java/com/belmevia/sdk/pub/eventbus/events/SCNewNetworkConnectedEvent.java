/*
 * Event carrying the Android NetworkInfo of the newly made connection, set at construction and
 * returned unchanged by its getter.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.net.NetworkInfo;

/**
 * A network connection was made.
 */
public class SCNewNetworkConnectedEvent extends SCBaseEvent {
	private final NetworkInfo _networkInfo;

	public SCNewNetworkConnectedEvent(NetworkInfo networkInfo) {
		_networkInfo = networkInfo;
	}

	public NetworkInfo getNetworkInfo() {
		return _networkInfo;
	}
}
