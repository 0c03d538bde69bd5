/*
 * Records the binder caller's UID as connected with the RemoteBinder and answers STATUS_OK.
 * Binder.getCallingUid gives the caller only while that binder call is running.
 */
package app.account;

import android.os.Binder;

import com.huawei.hmf.orb.aidl.communicate.DataBuffer;

/**
 * Connects the calling UID to the remote module; later InvokeService calls are then answered.
 */
public class ConnectService implements ServiceRegistry.RemoteService {
    @Override
    public DataBuffer call(RemoteBinder binder, DataBuffer request) {
        binder.connect(Binder.getCallingUid());
        return RemoteBinder.answer(request, RemoteBinder.STATUS_OK);
    }
}
