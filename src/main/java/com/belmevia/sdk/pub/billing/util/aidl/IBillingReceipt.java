/*
 * Declares a Binder interface with no methods of its own. Stub is the service-side base class,
 * which registers itself under DESCRIPTOR. asInterface turns an IBinder into an IBillingReceipt:
 * it returns the local Stub when caller and service share a process, and otherwise wraps the
 * remote binder in a Proxy. Only the interface-descriptor transaction is answered, and every other
 * code falls through to Binder.
 */
package com.belmevia.sdk.pub.billing.util.aidl;

public interface IBillingReceipt extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IBillingReceipt {
        private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // same object in-process instead of building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBillingReceipt interface, generating a
         * proxy if needed.
         */
        public static IBillingReceipt asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under the same descriptor
            // string that does not implement this interface; in that case a Proxy is returned
            // instead.
            if (((iin != null) && (iin instanceof IBillingReceipt))) {
                return ((IBillingReceipt)iin);
            }
            return new Proxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
            {
                // Answering INTERFACE_TRANSACTION with the descriptor lets the other side confirm
                // which interface this binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBillingReceipt {
            /**
             * The Proxy only keeps the remote binder; with no methods declared, it has no
             * transactions to send.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }
    }

}
