/*
 * Final stage for sign-in responses: a response with retCode 0 goes to RespDataHandler. That
 * handler fills the data Intent on a worker thread, and the callback then sends the response. Any
 * other code is sent unchanged. The auth broadcast goes out right after the hand-off, so it
 * usually comes before the response.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.api.entity.hwid.IHwIDRespEntity;

import java.util.Set;

public class AuthResponseHandler {
    private Context context;

    private final ResponseCallback callback;

    private final RespDataHandler responseHandler;

    public AuthResponseHandler(Context context, ResponseCallback callback, String clientId, String packageName, Set<String> permissionInfo,
            Set<String> scopes) {
        this.context = context;
        this.callback = callback;
        this.responseHandler = new RespDataHandler(clientId, packageName, permissionInfo, scopes);
    }

    public void onResponse(final IHwIDRespEntity response) {
        if (response.getRetCode() == 0) {
            this.responseHandler.handleResponseData(response, new IntentCallback() {
                @Override
                public void onIntentReady(Intent intent) {
                    response.setData(intent);
                    callback.sendResponse(response);
                }
            });
            BroadcastUtil.sendAuthBroadcast(context);
            return;
        }
        callback.sendResponse(response);
    }
}
