package com.belmevia.sdk.lib.common;

/**
 * How the video stream reaches the peer: not yet known, directly, or through the relay.
 */
public enum ConnectionMode {
	None,
	Peer,
	Relay
}
