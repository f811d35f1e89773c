package com.belmevia.sdk.pub.data;

import java.util.Map;

/**
 * Told with all current items when a provider's items change.
 */
public interface IItemsChangedListener<K, V> {
	void onItemsChanged(IItemsProvider<K, V> provider, Map<K, V> items);
}
