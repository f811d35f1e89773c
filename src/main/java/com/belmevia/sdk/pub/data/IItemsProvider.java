package com.belmevia.sdk.pub.data;

/**
 * Holds items by key and tells listeners when they change.
 */
public interface IItemsProvider<K, V> {
	void addItemsChangedListener(IItemsChangedListener<K, V> listener);

	void removeItemsChangedListener(IItemsChangedListener<K, V> listener);
}
