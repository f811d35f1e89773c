package com.belmevia.sdk.pub.util;

/**
 * Receives the outcome of an asynchronous job.
 */
public interface IBooleanResultListener {
	void onResult(boolean result);
}
