/*
 * Answers a token request for the calling package. The package is first recorded as pending with
 * the current user's id, and then TokenApplier is started with the caller's callback.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.support.api.entity.push.TokenReq;

/**
 * push.gettoken: the calling app's package waits for a token, and TokenApplier applies for it and
 * answers a TokenResp through the callback.
 */
public class PushTokenTask extends ApiTask<TokenReq> {
    @Override
    protected void onRequest(TokenReq request) {
        String pkgName = identity.getPackageName();
        // Because the package is recorded first, RegisterListener finds it pending after a later
        // registration and applies again.
        PendingTokenStore.getInstance(CoreApplication.getAppContext()).put(pkgName, UserUtil.getUserIdString(UserUtil.getCurrentUser()));
        TokenApplier.apply(CoreApplication.getAppContext(), pkgName, callback);
    }
}
