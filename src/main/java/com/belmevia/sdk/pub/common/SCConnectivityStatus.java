package com.belmevia.sdk.pub.common;

/**
 * Network connectivity of the device.
 */
public enum SCConnectivityStatus {
	Online,
	Offline,
	None
}
