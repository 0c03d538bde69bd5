/*
 * Handles a sign-out request by running SignOutManager with the caller's app id, package name and
 * callback.
 */
package app.account;

import com.huawei.hms.support.api.entity.hwid.SignOutReq;

public class SignOutHandler extends ApiTask<SignOutReq> {
    @Override
    public void onRequest(SignOutReq request) {
        new SignOutManager(this.identity.getAppId(), this.identity.getPackageName(), this.callback).signOut();
    }
}
