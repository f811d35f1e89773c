package com.belmevia.sdk.pub.eventbus;

/**
 * Thread on which an event handler runs: the posting thread or the Android main thread.
 */
public enum SCThreadMode {
	PostThread,
	MainThread
}
