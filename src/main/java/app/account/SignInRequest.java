/*
 * Starts sign-in through SignHuaweiIdImpl with its final flag false; the app ID and package name
 * are read back from the identity just attached to the request.
 */
package app.account;

import com.huawei.hms.support.api.entity.hwid.SignInReq;

public class SignInRequest extends ApiTask<SignInReq> {

    @Override
    public void onRequest(SignInReq reqEntity) {
        reqEntity.clientIdentity = identity;
        new SignHuaweiIdImpl(reqEntity.clientIdentity.getAppId(), reqEntity.clientIdentity.getPackageName(), reqEntity, callback,
                false).signIn();
    }
}
