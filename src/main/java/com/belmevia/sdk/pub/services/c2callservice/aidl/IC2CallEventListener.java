/*
 * Binder callback interface a client implements to receive service events. The Stub attaches
 * itself under a fixed descriptor, and asInterface gives back only a local implementation, never a
 * proxy.
 */
package com.belmevia.sdk.pub.services.c2callservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;

/**
 * Binder interface in the AIDL pattern through which C2CallService hands each event to a bound
 * client.
 */
public interface IC2CallEventListener extends IInterface {
	
	public static abstract class Stub extends Binder implements IC2CallEventListener {
		private static final String DESCRIPTOR = "com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallEventListener";
		
		public Stub() {
			// Registering under the descriptor is what lets queryLocalInterface find this object
			// when asInterface is given its binder.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IC2CallEventListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IC2CallEventListener))) {
				return ((IC2CallEventListener) iin);
			}
			// A binder from another process has no local interface, so the result is null rather
			// than a proxy.
			return null;
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	void onEvent(IC2CallEvent event) throws RemoteException;
}
