/*
 * Binder plumbing for a one-way result callback. Stub receives transaction 1 and hands the
 * unparceled DataBuffer to onResult. Proxy wraps a remote IBinder and sends that same transaction.
 * asInterface chooses between the local object and a Proxy. Both sides put an int flag before the
 * buffer so that null can cross the process boundary.
 */
package app.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.core.aidl.DataBuffer;

public interface AidlCallback extends IInterface {
    void onResult(DataBuffer dataBuffer) throws RemoteException;

    public static abstract class Stub extends Binder implements AidlCallback {
        public Stub() {
            attachInterface(this, "com.huawei.hms.core.aidl.IAIDLCallback");
        }

        /**
         * Returns the local implementation when the binder lives in this process and implements
         * AidlCallback, and otherwise wraps it in a Proxy. A null binder gives null.
         */
        public static AidlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.huawei.hms.core.aidl.IAIDLCallback");
            if (iin == null || !(iin instanceof AidlCallback)) {
                return new Proxy(obj);
            }
            return (AidlCallback) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            DataBuffer _arg0 = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.hms.core.aidl.IAIDLCallback");
                    // A 0 flag means the sender passed null, so onResult receives null. Any other
                    // value means a parcelled DataBuffer follows in the stream.
                    if (data.readInt() != 0) {
                        _arg0 = DataBuffer.CREATOR.createFromParcel(data);
                    }
                    // Nothing is written to reply for code 1, which matches the one-way send in
                    // Proxy.onResult.
                    onResult(_arg0);
                    _result = true;
                    break;
                // Descriptor queries are answered with the same descriptor string that the
                // constructor attached.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hms.core.aidl.IAIDLCallback");
                    _result = true;
                    break;
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }

        static class Proxy implements AidlCallback {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onResult(DataBuffer result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.hms.core.aidl.IAIDLCallback");
                    // The flag written here must stay in step with the readInt check in
                    // onTransact, or the receiver would misread the parcel.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and no reply
                    // parcel is needed. The remote onResult runs asynchronously, and its
                    // exceptions never come back here.
                    this.binder.transact(1, _data, null, 1);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when writeToParcel
                    // or transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
