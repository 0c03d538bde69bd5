/*
 * Looks up the cached scope for the requesting app and answers at once through the callback: code
 * 0 with the scope's auth info, or 6002 with no info.
 */
package app.account;

import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.QueryAuthResp;

/**
 * Handler of auth.getAuthInfo: the stored authorization of an app (6002 when the app has no cached scope).
 */
public class QueryAuthHandler extends ApiTask<AuthRequ> {
    @Override
    protected void onRequest(AuthRequ request) {
        AppScope scope = ScopeManager.getInstance().getAppAuthInfo(request);
        callback.sendResponse(scope == null ? new QueryAuthResp(6002, null) : new QueryAuthResp(0, scope.getAuthInfo()));
    }
}
