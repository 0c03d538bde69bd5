package app.account;

import com.huawei.hms.support.api.entity.hwid.SignOutReq;

public class SignOutHandler extends RequestHandler<SignOutReq> {
    @Override
    public void onRequest(SignOutReq request) {
        new SignOutManager(this.identity.getClientId(), this.identity.getPackageName(), this.callback).signOut();
    }
}
