/*
 * Binder interface for call events in the AIDL pattern. asInterface returns the local object when
 * the binder lives in this process and otherwise wraps it in Proxy. Stub registers itself under
 * DESCRIPTOR and answers only the interface query in onTransact, passing every other code to
 * Binder.
 */
package com.belmevia.sdk.lib.events.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;

public interface IC2CallEvent extends IInterface {
	
	public static abstract class Stub extends Binder implements IC2CallEvent  {
		private static final String DESCRIPTOR = "com.belmevia.sdk.lib.c2callclient.events.aidl.IC2CallEvent";
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IC2CallEvent asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds the object attached in the Stub constructor only when the
			// binder is in the same process. A remote binder gives null here, which leads to the
			// proxy below.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IC2CallEvent))) {
				return ((IC2CallEvent) iin);
			}
			return new IC2CallEvent.Stub.Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch( code) {				
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;				
			}
			
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IC2CallEvent {

			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			/**
			 * The binder answers no type query, so an event of another process has no type here.
			 */
			@Override
			public C2CallEventType getEventType() {
				return null;
			}
		}
	}

	C2CallEventType getEventType();

}
