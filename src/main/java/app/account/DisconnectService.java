/*
 * Handles a disconnect request: RemoteBinder.disconnect drops the calling UID's connection, and
 * its boolean result picks the answer, STATUS_OK or STATUS_NOT_CONNECTED.
 */
package app.account;

import android.os.Binder;

import com.huawei.hmf.orb.aidl.communicate.DataBuffer;

/**
 * Ends the calling UID's connection; a caller that was not connected is told so.
 */
public class DisconnectService implements ServiceRegistry.RemoteService {
    @Override
    public DataBuffer call(RemoteBinder binder, DataBuffer request) {
        boolean wasConnected = binder.disconnect(Binder.getCallingUid());
        return RemoteBinder.answer(request, wasConnected ? RemoteBinder.STATUS_OK : RemoteBinder.STATUS_NOT_CONNECTED);
    }
}
