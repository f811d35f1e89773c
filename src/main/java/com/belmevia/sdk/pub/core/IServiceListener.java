package com.belmevia.sdk.pub.core;

/**
 * Told when the connection to the SDK service is made or lost.
 */
public interface IServiceListener {
	void onConnected();

	void onDisconnected();
}
