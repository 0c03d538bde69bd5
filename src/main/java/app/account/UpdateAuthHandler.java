/*
 * Answers synchronously: the authorization info from the request goes to ScopeManager, and its
 * result is sent back as an AuthResp through the callback inherited from ApiTask.
 */
package app.account;

import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.UpdateAuthRequ;

/**
 * Handler of auth.updateAuthorization: stores an app's authorization with its cached scope.
 */
public class UpdateAuthHandler extends ApiTask<UpdateAuthRequ> {
    @Override
    protected void onRequest(UpdateAuthRequ request) {
        callback.sendResponse(new AuthResp(ScopeManager.getInstance().updateAuthorization(request.getAuthInfo())));
    }
}
