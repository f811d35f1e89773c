/*
 * Fans each service event out to the registered binder listeners. Adding and removing lock on the
 * dispatcher. onEvent copies the list under that lock and calls the listeners outside it, so a
 * slow listener does not block registration. A listener whose call throws RemoteException is
 * dropped.
 */
package com.belmevia.sdk.pub.services.c2callservice;

import android.os.RemoteException;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each event of the service's SipMediator on to every client listener registered through
 * the binder.
 */
public class C2CallEventDispatcher implements ISCEventListener {
	private final List<IC2CallEventListener> listeners = new ArrayList<IC2CallEventListener>();

	public synchronized void addEventListener(IC2CallEventListener listener) {
		// Null and already-present listeners are ignored, so each listener is called at most once
		// per event.
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized boolean removeEventListener(IC2CallEventListener listener) {
		// Returns false when the listener was not registered, for example when it was already
		// dropped after a failed call.
		return listeners.remove(listener);
	}

	@Override
	public void onEvent(IC2CallEvent.Stub event) {
		List<IC2CallEventListener> copy;
		synchronized (this) {
			// The snapshot lets removeEventListener change the real list during the loop without a
			// ConcurrentModificationException, and without holding the lock across remote calls.
			copy = new ArrayList<IC2CallEventListener>(listeners);
		}
		for (IC2CallEventListener listener : copy) {
			try {
				listener.onEvent(event);
			}
			catch (RemoteException ex) {
				Ln.w("fc_service", "C2CallEventDispatcher.onEvent() - listener gone: %s", ex);
				// Only RemoteException removes a listener here.
				removeEventListener(listener);
			}
		}
	}
}
