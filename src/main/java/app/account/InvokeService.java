/*
 * Dispatches a call in three steps. It rejects callers whose UID is not connected, reads the
 * target name from the request data, and then creates that service from ServiceRegistry and hands
 * it the same binder and request.
 */
package app.account;

import android.os.Binder;

import com.huawei.hmf.orb.aidl.communicate.DataBuffer;

/**
 * Passes a connected caller's request to the module service named by its data's KEY_SERVICE
 * (registered in ServiceRegistry by the module); the answer is that service's.
 */
public class InvokeService implements ServiceRegistry.RemoteService {
    public static final String KEY_SERVICE = "service";

    @Override
    public DataBuffer call(RemoteBinder binder, DataBuffer request) {
        if (!binder.isConnected(Binder.getCallingUid())) {
            return RemoteBinder.answer(request, RemoteBinder.STATUS_NOT_CONNECTED);
        }
        String target = request.data == null ? null : request.data.getString(KEY_SERVICE);
        // A request naming InvokeService itself is refused, so the dispatcher is never handed back
        // to itself.
        ServiceRegistry.RemoteService service = "InvokeService".equals(target) ? null
                : ServiceRegistry.getInstance().create(target);
        // When the registry returns no service, the caller gets STATUS_UNKNOWN_SERVICE.
        if (service == null) {
            return RemoteBinder.answer(request, RemoteBinder.STATUS_UNKNOWN_SERVICE);
        }
        return service.call(binder, request);
    }
}
