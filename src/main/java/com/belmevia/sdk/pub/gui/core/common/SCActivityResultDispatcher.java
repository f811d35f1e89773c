/*
 * Passes each activity result to all registered listeners, in the order they were added.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host's activity results on to every registered controller.
 */
public class SCActivityResultDispatcher implements IActivityResultListener {
	
	/**
	 * The list is copy-on-write, so the dispatch loop walks a snapshot and listeners may register
	 * or unregister during a callback.
	 */
	private final CopyOnWriteArrayList<IActivityResultListener> _listeners = new CopyOnWriteArrayList<IActivityResultListener>();
	
	public void addListener(IActivityResultListener listener) {
		// A listener that is already present is not added again, so it receives each result once.
		_listeners.addIfAbsent(listener);
	}
	
	public void removeListener(IActivityResultListener listener) {
		_listeners.remove(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityResultListener l : _listeners) {
			l.onActivityResult(requestCode, resultCode, data);
		}
	}

}
