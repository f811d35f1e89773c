package com.belmevia.sdk.pub.data;

import java.util.concurrent.TimeUnit;

/**
 * Hands out items one by one; takeData blocks until one is there, pollData until the timeout; both give null once finished.
 */
public interface IBlockingDataProvider<T> {
	T takeData();

	T pollData(long timeout, TimeUnit unit);

	void finish();
}
