/*
 * Handles a client's connect. Instead of a session check it runs checkConnect, then onRequest
 * confirms the package is the calling one and that its certificate fingerprint passes, and replies
 * with a new session id. For a sub-app request it first checks the caller's permission and the
 * sub-app's scopes, then creates the session under the sub-app id.
 */
package app.account;

import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectResp;

/**
 * 连接到AIDL服务请求
 *
 */
public class ConnectRequest extends ApiTask<ConnectInfo> {

    /**
     * 连接请求不校验Session，改为校验请求参数
     */
    @Override
    protected int checkSession(ConnectInfo request) {
        // A connecting client has no session yet, so the session check is replaced; checkAuth
        // still runs afterwards.
        return checkConnect(request);
    }

    /**
     * 预留接口，子类可重载进行参数校验
     * <p>参数带到ConnectInfo中
     */
    protected int checkConnect(ConnectInfo request) {
        return 0;
    }

    /**
     * 执行请求
     */
    public void onRequest(ConnectInfo request) {
        // The package claimed in the header must be the calling package.
        if (!PackageUtils.isCallingPackage(identity.getPackageName())) {
            callback.sendStatus(907135000);
            Logger.error("ConnectRequest", "RequestHeader is invalid, illegal packageName.");
            return;
        }
        int resultCode = ScopeManager.getInstance().checkCertFingerprint(identity.getAppId(), identity.getPackageName());
        if (resultCode != 0) {
            callback.sendStatus(resultCode);
            Logger.error("ConnectRequest", "Failed to check fingerprint, errorCode: " + resultCode);
            return;
        }
        if (!request.isSubApp()) {
            // Later requests must carry this session id back; SessionManager stores it only for
            // newer SDK versions.
            ClientSession session = SessionManager.getInstance().createSession(identity);
            callback.sendResponse(new ConnectResp(session.getSessionId()));
            return;
        }
        handleSubAppConnect(request);
    }

    /**
     * 子应用：检查权限，获取subAppId的scope，并将appId替换为subAppId
     */
    private void handleSubAppConnect(ConnectInfo request) {
        int resultCode = ScopeManager.getInstance().checkPermission(identity.getAppId(), "com.huawei.android.hms.common.supportMCP");
        if (resultCode != 0) {
            callback.sendStatus(resultCode);
            Logger.error("ConnectRequest", "Failed to check permission, errorCode: " + resultCode);
            return;
        }
        resultCode = ScopeManager.getInstance().getScopes(request.getSubAppID(), true);
        if (resultCode != 0) {
            callback.sendStatus(resultCode);
            Logger.error("ConnectRequest", "Failed to get sub-app scopes, errorCode: " + resultCode);
            return;
        }
        // The identity is changed before the session is created, so the session holds the sub-app
        // id, and later requests must carry that id to match.
        identity.setAppId(request.getSubAppID());
        ClientSession session = SessionManager.getInstance().createSession(identity);
        callback.sendResponse(new ConnectResp(session.getSessionId()));
    }
}
