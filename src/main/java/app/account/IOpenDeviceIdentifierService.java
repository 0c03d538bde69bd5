/*
 * The server side of the OAID binder interface. An implementation extends Stub and supplies
 * getOaid and isTrackLimited, and onTransact unmarshals each incoming call by its transaction
 * code. Each handled call checks the interface token, runs the method, writes the no-exception
 * header and then the result.
 */
package app.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the OAID service: transaction 1 answers the OAID, transaction 2 whether
 * tracking is limited (an int, 1 for true).
 */
public interface IOpenDeviceIdentifierService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isTrackLimited() throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenDeviceIdentifierService {
        public static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object directly to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String oaid = getOaid();
                    // The no-exception marker must come before the result, because clients read it
                    // first.
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean limited = isTrackLimited();
                    reply.writeNoException();
                    // The boolean travels as an int: 1 when tracking is limited and 0 otherwise.
                    reply.writeInt(limited ? 1 : 0);
                    return true;
                // Answers with the descriptor without checking a token, for clients asking which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling, which returns false
                    // for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
