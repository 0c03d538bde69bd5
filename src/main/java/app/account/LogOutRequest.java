/*
 * Handles a logout call, annotated with AuthCheck for the logout scope, by starting a
 * LogOutManager with the caller's app ID, package name and callback.
 */
package app.account;

import com.huawei.hms.support.api.entity.hwid.LogOutReq;

public class LogOutRequest extends ApiTask<LogOutReq> {

    @Override
    @AuthCheck(scope = "com.huawei.hms.account.logout")
    protected void onRequest(LogOutReq reqEntity) {
        new LogOutManager(identity.getAppId(), reqEntity, identity.getPackageName(), callback).start();
    }
}
