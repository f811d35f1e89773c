package com.belmevia.sdk.pub.client;

/**
 * How a session was logged in.
 */
public enum SCLoginType {
	EmailPassword,
	C2CallToken,
	C2CallSession,
	FacebookToken
}
