/*
 * Builds the handler that RequestRegistry has registered for uri and dispatches the stored body to
 * it. Before dispatch it attaches a ClientIdentity made from the ApiClient's app id and the
 * context's package name. Results and failures reach the caller's Callback through an
 * InAppResponse. send runs on the calling thread, while sendAsync hands the same work to
 * MessageExecutor.
 */
package com.huawei.hms.core.common.message;

import android.content.Context;

import java.util.concurrent.Callable;

import app.account.ApiClient;
import app.account.ApiConnector;
import app.account.ErrorReporter;
import app.account.ApiMessage;
import app.account.ApiTask;
import app.account.InAppResponse;
import app.account.Logger;
import app.account.MessageExecutor;
import app.account.RequestRegistry;

public class InAppTransport implements ApiConnector {

    private final String uri;

    private ApiMessage body;

    public InAppTransport(String uri, ApiMessage body, Class<? extends ApiMessage> responseClass) {
        this.uri = uri;
        this.body = body;
    }

    @Override
    public final void send(ApiClient apiClient, Callback callback) {
        InAppResponse inAppResponse = new InAppResponse(callback, uri);
        sendRequest(apiClient, inAppResponse);
    }

    @Override
    public final void sendAsync(final ApiClient apiClient, final Callback callback) {
        MessageExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() {
                InAppResponse inAppResponse = new InAppResponse(callback, uri);
                sendRequest(apiClient, inAppResponse);
                return null;
            }
        });
    }

    private void sendRequest(ApiClient apiClient, InAppResponse inAppResponse) {
        ApiTask request = RequestRegistry.getInstance().makeRequest(uri);
        // A uri with no registered handler ends here with its own status code, before the context
        // is read.
        if (request == null) {
            inAppResponse.sendStatus(907135002);
            Logger.error("InAppTransport", "AIDLRequest not found, Failed to create AIDLRequest instance, uri: " + uri);
            return;
        }
        Context context = apiClient.getContext();
        // Without a context there is no package name to identify the caller, so the request is
        // refused with a different status code.
        if (context == null) {
            Logger.info("InAppTransport", "invalidate call, context is null.");
            inAppResponse.sendStatus(907135000);
            return;
        }
        String appID = apiClient.getAppId();
        String callingPackageName = context.getPackageName();
        ClientIdentity clientIdentity = new ClientIdentity(appID, callingPackageName);
        // The body is logged only at debug level.
        if (Logger.isDebugEnabled()) {
            Logger.debug("InAppTransport", "In-App Request, uri: " + uri + ", clientIdentity: " + clientIdentity + ", body: " + body);
        }
        else {
            Logger.info("InAppTransport", "In-App Request, uri: " + uri + ", clientIdentity: " + clientIdentity);
        }
        try {
            // identity and callback are set before dispatch so the handler knows who called and
            // where to reply.
            request.identity = clientIdentity;
            request.callback = inAppResponse;
            request.dispatch(body);
        }
        catch (Exception e) {
            // Any exception from dispatch becomes a failure status on the callback. It is also
            // reported together with the app id.
            inAppResponse.sendStatus(907135001);
            Logger.debug("InAppTransport", "In-App Request, uri: " + uri + ", exception: " + e);
            ErrorReporter.getInstance().report(907135001, appID, 10001, "InAppTransport", "In-App Request, uri: " + uri + ", exception: " + e);
        }
    }
}
