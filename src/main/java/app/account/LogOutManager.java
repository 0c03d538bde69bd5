/*
 * Logs the cached account out for a calling app and reports one LogOutResp through the
 * ResponseCallback. start() first checks the in-memory account cache. With no account it answers
 * at once with retCode 2001 and a no-login Intent. Otherwise it runs LogoutUseCase through a
 * UseCaseHandler on the shared thread-pool scheduler, and the use-case callback answers with 0 on
 * success or 2005 after reporting the error.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.support.api.entity.hwid.LogOutReq;
import com.huawei.hms.support.api.entity.hwid.LogOutResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.UseCase;
import com.huawei.hwid20.accountCenter.LogoutUseCase;

import java.util.ArrayList;
import java.util.List;

public class LogOutManager {
    private static final String TAG = LogOutManager.class.getSimpleName();

    /**
     * Application context taken when the object is built and used for the account cache lookup.
     */
    private Context context = CoreApplication.getAppContext();

    private String clientId;

    private String packageName;

    private ResponseCallback callback;

    private UseCaseHandler useCaseRunner;

    private List<String> permissionInfos;

    private List<String> scopes;

    private LogOutReq request;

    public LogOutManager(String clientId, LogOutReq request, String packageName, ResponseCallback callback) {
        this.clientId = clientId;
        this.packageName = packageName;
        this.callback = callback;
        this.useCaseRunner = new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance());
        this.request = request;
        // A null request leaves empty lists, so the no-login Intent still gets its scope fields,
        // as empty strings.
        scopes = this.request != null ? this.request.getScopes() : new ArrayList(0);
        permissionInfos = this.request != null ? this.request.getPermissionInfos() : new ArrayList(0);
    }

    public void start() {
        HwIdLog.debug(TAG, "LogOut", true);
        doLogOut();
    }

    private void doLogOut() {
        HwAccount account = AccountMemCache.getInstance(this.context).getLoginAccount();
        if (account == null) {
            HwIdLog.debug(TAG, "mHwAccount is null", true);
            LogOutResp resp = new LogOutResp();
            resp.setRetCode(2001);
            resp.setData(AuthUtils.buildNoLoginIntent(clientId, packageName, scopes, permissionInfos));
            callback.sendResponse(resp);
            return;
        }
        String serviceToken = account.getServiceToken();
        String loginUserName = account.getLoginUserName();
        // The use case receives the cached account's user name, service token and site id. The
        // response is sent from its callback, not from this method.
        this.useCaseRunner.execute(new LogoutUseCase(), new LogoutUseCase.RequestValues(loginUserName, serviceToken, account.getSiteId()),
                new UseCase.UseCaseCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        HwIdLog.info(TAG, "logout success", true);
                        LogOutResp resp = new LogOutResp();
                        resp.setRetCode(0);
                        callback.sendResponse(resp);
                    }

                    @Override
                    public void onError(Bundle bundle) {
                        // The error Bundle is expected to carry an ErrorStatus under
                        // "requestError". Its code goes into the analytics report and becomes the
                        // http_status_code of a message that always uses 2502 and "network is
                        // unavailable".
                        int statusCode = ((ErrorStatus) bundle.getParcelable("requestError")).getErrorCode();
                        HwIdLog.info(TAG, "logout fail" + statusCode, true);
                        String msg = AuthUtils.genStatusMessage(2502, "network is unavailable", "serviceLogout", statusCode, "");
                        AnalyticsHelper.getInstance().reportError(2005, statusCode, msg, clientId);
                        sendFailure();
                    }
                });
    }

    private void sendFailure() {
        LogOutResp response = new LogOutResp();
        response.setRetCode(2005);
        callback.sendResponse(response);
    }
}
