/*
 * Answers a connection check by sending an empty CheckConnectResp through the task callback at
 * once, ignoring the request's contents.
 */
package app.account;

import com.huawei.hms.support.api.entity.core.CheckConnectInfo;
import com.huawei.hms.support.api.entity.core.CheckConnectResp;

public class CheckConnectTask extends ApiTask<CheckConnectInfo> {
    @Override
    protected void onRequest(CheckConnectInfo request) {
        this.callback.sendResponse(new CheckConnectResp());
    }
}
