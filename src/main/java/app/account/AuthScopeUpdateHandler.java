/*
 * Answers the request by sending back, through the task's callback, an AuthResp wrapping what
 * ScopeFetcher.invokeOpenGW returns for the request's app ID.
 */
package app.account;

import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.AuthResp;

/**
 * Handler of auth.getScopeFromGW: fetches an app's scopes from the gateway again.
 */
public class AuthScopeUpdateHandler extends ApiTask<AuthRequ> {
    @Override
    protected void onRequest(AuthRequ request) {
        callback.sendResponse(new AuthResp(ScopeFetcher.invokeOpenGW(request.getAppID(), false)));
    }
}
