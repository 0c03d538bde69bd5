/*
 * Dispatches CALL transactions to services looked up by name and sends their answer back as a
 * parceled DataBuffer; any other transaction code gets the default Binder handling. A name with no
 * service gets a status-only answer with STATUS_UNKNOWN_SERVICE. Services receive this binder in
 * call, so they can reach the connected UIDs that connect, disconnect and isConnected track.
 */
package app.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.huawei.hmf.orb.aidl.communicate.DataBuffer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binder of a remote module. Transaction CALL carries a DataBuffer whose name is a service in
 * ServiceRegistry and is answered with that service's DataBuffer; the answer's data holds
 * KEY_STATUS. The binder keeps which caller UIDs are connected.
 */
public class RemoteBinder extends Binder {
    public static final int CALL = FIRST_CALL_TRANSACTION;

    public static final String KEY_STATUS = "status";

    public static final int STATUS_OK = 0;

    public static final int STATUS_UNKNOWN_SERVICE = 1;

    public static final int STATUS_NOT_CONNECTED = 2;

    /**
     * A concurrent set, because binder calls can arrive on several binder threads at once.
     */
    private final Set<Integer> connectedUids = ConcurrentHashMap.newKeySet();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
        if (code != CALL) {
            return super.onTransact(code, data, reply, flags);
        }
        DataBuffer request = DataBuffer.CREATOR.createFromParcel(data);
        ServiceRegistry.RemoteService service = ServiceRegistry.getInstance().create(request.name);
        DataBuffer answer = service == null ? answer(request, STATUS_UNKNOWN_SERVICE) : service.call(this, request);
        // reply is null for one-way calls, and the answer is then dropped.
        if (reply != null) {
            answer.writeToParcel(reply, 0);
        }
        return true;
    }

    /**
     * An answer to the request carrying only a status.
     */
    public static DataBuffer answer(DataBuffer request, int status) {
        DataBuffer answer = new DataBuffer(request.name, request.getVersion());
        answer.data = new Bundle();
        answer.data.putInt(KEY_STATUS, status);
        return answer;
    }

    boolean connect(int uid) {
        // Returns false when the UID was already connected; disconnect likewise returns false when
        // the UID was not connected.
        return connectedUids.add(uid);
    }

    boolean disconnect(int uid) {
        return connectedUids.remove(uid);
    }

    boolean isConnected(int uid) {
        return connectedUids.contains(uid);
    }
}
