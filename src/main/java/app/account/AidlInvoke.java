/*
 * Receiving side of the invoke binder interface. onTransact decodes transaction 1 into invoke and
 * transaction 2 into invokeWithCallback. Each reads a null flag and then an optional DataBuffer.
 * For code 2 the callback binder is turned into an AidlCallback through
 * AidlCallback.Stub.asInterface, so results can be pushed back later. No Proxy class is defined
 * here, so only incoming calls are handled.
 */
package app.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hms.core.aidl.DataBuffer;

public interface AidlInvoke extends IInterface {
    void invoke(DataBuffer dataBuffer) throws RemoteException;

    void invokeWithCallback(DataBuffer dataBuffer, AidlCallback aidlCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements AidlInvoke {
        public Stub() {
            attachInterface(this, "com.huawei.hms.core.aidl.IAIDLInvoke");
        }

        /**
         * The stub is itself the Binder, so it returns itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = false;
            DataBuffer _arg0;
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.hms.core.aidl.IAIDLInvoke");
                    if (data.readInt() != 0) {
                        _arg0 = DataBuffer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    invoke(_arg0);
                    // Only code 1 writes writeNoException into reply, which gives callers of
                    // invoke a status to read. Code 2 writes nothing, as for a one-way call.
                    reply.writeNoException();
                    _result = true;
                    break;
                case 2:
                    data.enforceInterface("com.huawei.hms.core.aidl.IAIDLInvoke");
                    if (data.readInt() != 0) {
                        _arg0 = DataBuffer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The callback binder is read after the buffer, and this read order must match
                    // the sender's write order. A null binder yields a null callback.
                    invokeWithCallback(_arg0, AidlCallback.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hms.core.aidl.IAIDLInvoke");
                    _result = true;
                    break;
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }
    }
}
