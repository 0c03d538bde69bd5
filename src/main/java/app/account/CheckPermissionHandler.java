/*
 * Answers a permission check by asking ScopeManager whether the request's app ID holds the named
 * permission, and sends that result back wrapped in an AuthResp.
 */
package app.account;

import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.CheckPermissionRequ;

/**
 * Handler of auth.checkPermission: whether an app holds a permission.
 */
public class CheckPermissionHandler extends ApiTask<CheckPermissionRequ> {
    @Override
    protected void onRequest(CheckPermissionRequ request) {
        callback.sendResponse(new AuthResp(ScopeManager.getInstance().checkPermission(request.getAppID(), request.getPermission())));
    }
}
