package app.account;

import com.huawei.hms.support.api.entity.hwid.LogOutReq;

public class LogOutRequest extends ApiTask<LogOutReq> {

    @Override
    @ApiMethod(name = "com.huawei.hms.account.logout")
    protected void onRequest(LogOutReq reqEntity) {
        // LogOutManager takes the callback and sends the response itself.
        new LogOutManager(identity.getCaller(), reqEntity, identity.getClientInfo(), callback).start();
    }
}
