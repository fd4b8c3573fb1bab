/*
 * Defines a Binder interface with four calls: a paid flag, two ID strings and a model Uri looked
 * up by package name. It also holds the code that carries these calls across processes. Stub is
 * the service side: a subclass supplies the four methods, and onTransact decodes each incoming
 * code, calls the matching method and writes the result to the reply. Clients call
 * Stub.asInterface, which returns the object itself when it lives in the same process, and
 * otherwise a Proxy that packs arguments into a parcel and sends them through the remote binder.
 * Both sides depend on DESCRIPTOR and the TRANSACTION_* codes, so these must change together.
 */
package team.nex.playground;

public interface IGameService extends android.os.IInterface {
    /**
     * Written as the first item of each request and checked by onTransact. It is also the key that
     * attachInterface registers for queryLocalInterface.
     */
    java.lang.String DESCRIPTOR = "team.nex.playground.IGameService";
    boolean isPaid() throws android.os.RemoteException;
    String getCustomerTrackingId() throws android.os.RemoteException;
    String getDeviceTrackingId() throws android.os.RemoteException;
    android.net.Uri getModelPath(String package_name) throws android.os.RemoteException;
    abstract public static class Stub extends android.os.Binder implements IGameService {
        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process find this object
            // and skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IGameService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means the binder lives in this process; otherwise every
            // call has to go through a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGameService))) {
                return ((IGameService) iin);
            }
            return new Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder() {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every user-defined transaction code must carry this interface's token.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                // A request without the matching token makes enforceInterface throw, so none of
                // the methods below runs.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
            // INTERFACE_TRANSACTION lies outside the user range, so it is answered without the
            // token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isPaid: {
                boolean _result = this.isPaid();
                // The no-exception header must come before the result, because the Proxy calls
                // readException before reading the value.
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                // non-zero int as true.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_getCustomerTrackingId: {
                String _result = this.getCustomerTrackingId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getDeviceTrackingId: {
                String _result = this.getDeviceTrackingId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getModelPath: {
                String _arg0;
                // Arguments are read in the order the Proxy wrote them; here that is just the
                // package name.
                _arg0 = data.readString();
                android.net.Uri _result = this.getModelPath(_arg0);
                reply.writeNoException();
                // The Uri goes out behind a presence flag, so a null result reaches the client as
                // null.
                _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            default: {
                // Codes not handled here go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            }
        }
        private static class Proxy implements IGameService {
            /**
             * The remote binder that every call is sent through; asBinder hands it back.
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
            @Override public boolean isPaid() throws android.os.RemoteException {
                // Parcels come from a shared pool. They are recycled in finally, so they go back
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_isPaid, _data, _reply, 0);
                    // Rethrows an exception written by the service side; otherwise it consumes the
                    // no-exception header.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public String getCustomerTrackingId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCustomerTrackingId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public String getDeviceTrackingId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceTrackingId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public android.net.Uri getModelPath(String package_name) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.net.Uri _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(package_name);
                    mRemote.transact(Stub.TRANSACTION_getModelPath, _data, _reply, 0);
                    _reply.readException();
                    // The presence flag is read first, and 0 yields null without calling the Uri
                    // creator.
                    _result = _Parcel.readTypedObject(_reply, android.net.Uri.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Stub and Proxy both read these constants,
         * so both sides must share the same numbering or calls reach the wrong method.
         */
        static final int TRANSACTION_isPaid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCustomerTrackingId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDeviceTrackingId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getModelPath = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
    /**
     * Answers locally with false or null and has no binder; classes declared in an interface are
     * implicitly public static.
     */
    class Default implements IGameService {
        @Override public boolean isPaid() throws android.os.RemoteException {
            return false;
        }
        @Override public String getCustomerTrackingId() throws android.os.RemoteException {
            return null;
        }
        @Override public String getDeviceTrackingId() throws android.os.RemoteException {
            return null;
        }
        @Override public android.net.Uri getModelPath(String package_name) throws android.os.RemoteException {
            return null;
        }
        @Override public android.os.IBinder asBinder() {
            return null;
        }
    }
    /**
     * Helpers used by Stub and Proxy for nullable Parcelable values. Each value is written as an
     * int presence flag (1 or 0), followed by the object's own fields when present.
     */
    class _Parcel {
        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            }
            else {
                parcel.writeInt(0);
            }
        }
        private static <T extends android.os.Parcelable> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> creator) {
            if ((0 != parcel.readInt())) {
                return creator.createFromParcel(parcel);
            }
            else {
                return null;
            }
        }
    }
}
