/*
 * Starts sign-in through SignHuaweiIdImpl with its final flag set to true, after attaching the
 * caller's identity to the request.
 */
package app.account;

import com.huawei.hms.support.api.entity.hwid.SignInReq;

public class SignInAutoRequest extends ApiTask<SignInReq> {

    @Override
    public void onRequest(SignInReq reqEntity) {
        reqEntity.clientIdentity = identity;
        new SignHuaweiIdImpl(identity.getAppId(), identity.getPackageName(), reqEntity, callback, true).signIn();
    }
}
