/*
 * Reports the new connectivity status together with Android's NetworkInfo for the network
 * involved.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.net.NetworkInfo;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;

/**
 * The network connectivity changed.
 */
public class SCConnectivityChangeEvent extends SCBaseEvent {
	private final SCConnectivityStatus _status;
	private final NetworkInfo _networkInfo;

	/**
	 * No source is passed, so SCBaseEvent's no-argument constructor runs and sets no event source.
	 */
	public SCConnectivityChangeEvent(SCConnectivityStatus status, NetworkInfo networkInfo) {
		_status = status;
		_networkInfo = networkInfo;
	}

	public SCConnectivityStatus getStatus() {
		return _status;
	}

	public NetworkInfo getNetworkInfo() {
		return _networkInfo;
	}
}
