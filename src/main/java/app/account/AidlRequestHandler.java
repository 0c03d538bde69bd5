/*
 * Receives cross-process requests and looks up an exported handler task by the buffer's name. It
 * decodes the header and body with a serializer chosen by the buffer's type. Headers that are
 * invalid or not allowed are rejected with a status code; otherwise the body is dispatched to the
 * task. Every reply, whether a status or a response, goes back through an AidlResponse built from
 * the caller's callback, name and type, so this class and the task share one reply path. A call
 * event is queued for each request that passes the header checks, before dispatch.
 */
package app.account;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.common.message.ClientIdentity;

import java.util.List;

public class AidlRequestHandler extends AidlInvoke.Stub {
    /**
     * Shared singleton registry; makeRequest is called with true below, so only tasks registered
     * as exported can be created from here.
     */
    private final RequestRegistry registry = RequestRegistry.getInstance();

    @Override
    @Deprecated
    public void invoke(DataBuffer dataBuffer) throws RemoteException {
        // A buffer sent without a callback is only logged, and no reply of any kind goes back to
        // the caller.
        Logger.error("AIDLInvoke", "The deprecated method is called.");
    }

    @Override
    public void invokeWithCallback(DataBuffer dataBuffer, AidlCallback callback) throws RemoteException {
        // Both bundles are decoded later, so a missing one ends the call here without calling back
        // the client at all.
        if (dataBuffer == null || dataBuffer.bundle == null || dataBuffer.extraBundle == null) {
            Logger.error("AIDLInvoke", "dataBuffer must not be null or invalid.");
            return;
        }
        ResponseCallback responseCallback = new AidlResponse(callback, dataBuffer.name, dataBuffer.type);
        handleRequest(dataBuffer, responseCallback);
    }

    private void handleRequest(DataBuffer dataBuffer, ResponseCallback callback) {
        //根据URI获取Request对象
        ApiTask request = registry.makeRequest(dataBuffer.name, true);
        // A null task covers an empty name, an unregistered name, a name registered as not
        // exported, or a handler class that failed to instantiate.
        if (request == null) {
            callback.sendStatus(907135002);
            Logger.error("AIDLInvoke", "AIDLRequest not found, Failed to create AIDLRequest instance, uri: " + dataBuffer.name);
            return;
        }
        //解构请求中的Request头
        BundleSerializer serializer = BundleSerializerFactory.createSerializer(dataBuffer.type);
        RequestHeader header = new RequestHeader();
        serializer.decode(dataBuffer.bundle, header);
        //解构请求体
        ApiMessage body = request.createRequest();
        serializer.decode(dataBuffer.extraBundle, body);
        //无效参数校验
        if (!header.isValid()) {
            callback.sendStatus(907135000);
            Logger.error("AIDLInvoke", "RequestHeader is invalid.");
            return;
        }
        // Only headers with SDK version 20600000 or above must list the API group they use; older
        // headers skip this check. Example: name "core.connect" maps to "Core.API", which must
        // appear in the header's API name list, otherwise status 1002 is sent.
        if (header.getSdkVersion() >= 20600000) {
            String apiName = getApiName(dataBuffer.name);
            List<String> apiList = header.getApiNameList();
            if (apiList == null || !apiList.contains(apiName)) {
                callback.sendStatus(1002);
                Logger.error("AIDLInvoke", "RequestHeader is invalid, not specifiy API: " + apiName);
                return;
            }
        }

        // A header naming this one package is refused with the same status as an invalid header.
        if ("com.huawei.hwid.car".equals(header.getPackageName())) {
            callback.sendStatus(907135000);
            Logger.error("AIDLInvoke", "RequestHeader is invalid, not support hms package");
            return;
        }

        //发送请求
        ClientIdentity clientId = new ClientIdentity(header);

        if(Logger.isDebugEnabled()){
            Logger.debug("AIDLInvoke", "Request, URI: " + dataBuffer.name + ", clientId: " + clientId + ", body: " + body);
        }else{
            Logger.info("AIDLInvoke", "Request, URI: " + dataBuffer.name + ", clientId: " + clientId);
        }
        // Also written to the platform log whatever the Logger level is, always without the body.
        Log.i("AIDLInvoke", "Request, URI: " + dataBuffer.name + ", clientId: " + clientId);

        String appId = header.getAppID();
        // The call is reported before dispatch, so it is counted even if the task then rejects the
        // request or fails.
        reportCall(appId, header.getPackageName(), dataBuffer.name);

        try {
            // Both fields must be set before dispatch, which reads identity for the session and
            // permission checks and callback to reply.
            request.identity = clientId;
            request.callback = callback;
            //请求分发
            request.dispatch(body);
        } catch (Exception e) {
            // Any exception from dispatch, including one thrown by the task's own onRequest,
            // becomes status 907135001 and is reported.
            callback.sendStatus(907135001);
            Logger.debug("AIDLInvoke", "Request uri: " + dataBuffer.name + ", exception: " + e);
            ErrorReporter.getInstance().report(907135001, appId, 10002, "AIDLInvoke", "Request uri: " + dataBuffer.name + ", exception: " + e);
        }

    }

    private static void reportCall(String appId, String packageName, String apiName) {
        CallEvent callEvent = new ApiCallEvent()
                .setAppId(appId)
                .setAppName(packageName)
                .setApiName(apiName);
        ErrorReporter.getInstance().queueReport(callEvent.build());
    }

    /**
     * Takes the text before the first dot and maps it to an API group label; a null or empty name,
     * a name with no dot, or an unknown prefix yields an empty string.
     */
    private static String getApiName(String api) {
        //1: parse
        String category = "";
        if (!TextUtils.isEmpty(api)) {
            int index = api.indexOf('.');
            if (index != -1) {
                category = api.substring(0, index);
            }
        }

        switch (category) {
            case "core":
                return "Core.API";
            case "pay":
                return "HuaweiPay.API";
            case "hwid":
                return "HuaweiID.API";
            case "opendevice":
                return "HuaweiOpenDevice.API";
            case "push":
                return "HuaweiPush.API";
            default:
                return "";
        }
    }

}
