/*
 * Turns an ICallMeLink binder into the interface and back. A concrete Stub subclass attaches
 * itself under DESCRIPTOR when it is built, so asInterface on that binder finds the same object
 * through queryLocalInterface and returns it. Any other binder is wrapped in a Proxy that offers
 * nothing beyond asBinder.
 */
package com.belmevia.sdk.lib.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in the AIDL pattern, without methods: the local Stub is handed through the
 * service in the same process.
 */
public interface ICallMeLink extends IInterface {
	
	public static abstract class Stub extends Binder implements ICallMeLink {
		private static final String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.ICallMeLink";
		
		/**
		 * Registering under DESCRIPTOR is what lets queryLocalInterface return this object instead
		 * of null.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static ICallMeLink asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICallMeLink))) {
				return ((ICallMeLink) iin);
			}
			return new ICallMeLink.Stub.Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				// Answers only the descriptor query; every other code falls through to Binder's
				// own handling.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ICallMeLink {

			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}
		}
	}

}
