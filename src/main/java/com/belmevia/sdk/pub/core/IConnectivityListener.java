package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCConnectivityStatus;

/**
 * Told when the network connectivity changes.
 */
public interface IConnectivityListener {
	void onConnectivityChanged(SCConnectivityStatus status);
}
