/*
 * Keeps a string-keyed map of items guarded by this object's lock and notifies listeners after
 * each change with a fresh copy of the map. Reads return a copy or a single item, never the live
 * map. Listeners sit in a copy-on-write list, so they can be added or removed during a
 * notification.
 */
package com.belmevia.sdk.lib.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.data.IItemsChangedListener;
import com.belmevia.sdk.pub.data.IItemsProvider;

/**
 * Holds items by key and tells its listeners when they change.
 */
public class ProviderBase<T> implements IItemsProvider<String, T> {

	private final Map<String, T> _items = new HashMap<String, T>();

	private final CopyOnWriteArrayList<IItemsChangedListener<String, T>> _listeners = new CopyOnWriteArrayList<IItemsChangedListener<String, T>>();

	public synchronized Map<String, T> getItems() {
		return new HashMap<String, T>(_items);
	}

	public synchronized T getItem(String key) {
		return _items.get(key);
	}

	public void addItem(String key, T item) {
		synchronized (this) {
			_items.put(key, item);
		}
		// Listeners are called only after the lock is released.
		fireItemsChanged();
	}

	public T removeItem(String key) {
		T item;
		synchronized (this) {
			item = _items.remove(key);
		}
		// Listeners are told even when the key was absent and nothing changed.
		fireItemsChanged();
		return item;
	}

	/**
	 * Replaces all items.
	 */
	public synchronized void feed(Map<String, T> items) {
		_items.clear();
		// A null map leaves the provider empty.
		if (items != null) {
			_items.putAll(items);
		}
		// Unlike addItem, removeItem and clear, listeners run here while this object's lock is
		// held.
		fireItemsChanged();
	}

	public void clear() {
		synchronized (this) {
			_items.clear();
		}
		fireItemsChanged();
	}

	public void notifyExternalChange() {
		fireItemsChanged();
	}

	public void addItemsChangedListener(IItemsChangedListener<String, T> listener) {
		if (listener != null) {
			_listeners.addIfAbsent(listener);
		}
	}

	public void removeItemsChangedListener(IItemsChangedListener<String, T> listener) {
		_listeners.remove(listener);
	}

	protected void fireItemsChanged() {
		Map<String, T> items = getItems();
		for (IItemsChangedListener<String, T> l : _listeners) {
			try {
				// A throwing listener is logged and skipped, so the rest still get the same
				// snapshot.
				l.onItemsChanged(this, items);
			} catch (Exception e) {
				Ln.e("fc_error", e, "ProviderBase.fireItemsChanged() - listener failed: %s", l);
			}
		}
	}
}
