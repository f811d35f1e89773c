package com.belmevia.sdk.pub.data;

/**
 * Told when a provider's value changes.
 */
public interface IDataChangedListener<T> {
	void onDataChanged(T value);
}
