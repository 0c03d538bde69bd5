/*
 * Passes the whole clear request to ScopeManager and sends whatever result it returns back to the
 * caller inside an AuthResp.
 */
package app.account;

import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;

/**
 * Handler of auth.clearAuthInfo: clears one app's authorization, or every app's.
 */
public class ClearAuthHandler extends ApiTask<ClearAuthRequ> {
    @Override
    protected void onRequest(ClearAuthRequ request) {
        callback.sendResponse(new AuthResp(ScopeManager.getInstance().clearAuthorization(request)));
    }
}
