package com.belmevia.sdk.lib.data;

import java.util.concurrent.CopyOnWriteArrayList;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.data.IDataChangedListener;

/**
 * Holds one value and tells its listeners when it changes.
 */
public class AbstractDataProvider<T> {

	private T _data;

	private final CopyOnWriteArrayList<IDataChangedListener<? super T>> _listeners = new CopyOnWriteArrayList<IDataChangedListener<? super T>>();

	public T getData() {
		return _data;
	}

	public void setData(T data) {
		setData(data, true);
	}

	public void setData(T data, boolean notify) {
		storeData(data);
		if (notify) {
			fireDataChanged();
		}
	}

	/**
	 * Stores the value without telling the listeners.
	 */
	protected void storeData(T data) {
		_data = data;
	}

	public void notifyExternalChange() {
		fireDataChanged();
	}

	/**
	 * The listener gets the current value at once (a screen opened after the value was set, such as
	 * the incoming call's, starts from it); callers that must not see it pass notifyNow false.
	 */
	public void addDataChangedListener(IDataChangedListener<? super T> listener) {
		addDataChangedListener(listener, true);
	}

	/**
	 * notifyNow: the listener gets the current value at once.
	 */
	public void addDataChangedListener(IDataChangedListener<? super T> listener, boolean notifyNow) {
		if (listener != null && _listeners.addIfAbsent(listener) && notifyNow) {
			listener.onDataChanged(getData());
		}
	}

	public void removeDataChangedListener(IDataChangedListener<? super T> listener) {
		_listeners.remove(listener);
	}

	protected void fireDataChanged() {
		T data = getData();
		for (IDataChangedListener<? super T> l : _listeners) {
			try {
				l.onDataChanged(data);
			} catch (Exception e) {
				Ln.e("fc_error", e, "AbstractDataProvider.fireDataChanged() - listener failed: %s", l);
			}
		}
	}
}
