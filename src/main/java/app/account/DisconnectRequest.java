/*
 * Removes the caller's session and replies with an empty disconnect response; the session check in
 * dispatch still runs first.
 */
package app.account;

import com.huawei.hms.support.api.entity.core.DisconnectInfo;
import com.huawei.hms.support.api.entity.core.DisconnectResp;

/**
 * 断开与AIDL服务的连接
 *
 */
public class DisconnectRequest extends ApiTask<DisconnectInfo> {

    /**
     * 执行请求
     */
    @Override
    protected void onRequest(DisconnectInfo request) {
        SessionManager.getInstance().removeSession(identity);
        callback.sendResponse(new DisconnectResp());
    }
}
