/*
 * Runs a silent sign-in as a message-driven state machine. SilentSignInHelper receives this
 * class's handler, performs the network steps and posts result codes back. handleMessage then
 * picks the next step or the final SignInResp. Every final answer goes through
 * AuthResponseHandler.onResponse, where retCode 0 responses get their data filtered. The two flags
 * derived from the permission set choose between a single pass and a data pass followed by an
 * auth-code pass, with pendingData carrying data between the two.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.hwid.SignInResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SignInSilentManager {
    private AuthResponseHandler responseCallback;
    private boolean needAccessToken;
    private boolean needServiceAuthCode;
    private String clientId;
    private Context context;
    private SilentSignInHelper signInProcessor;
    private String packageName;
    /**
     * Data from the first pass, held while the second pass fetches the auth code; it is set only
     * when both flags are true.
     */
    private Bundle pendingData = null;
    private Set<String> scopes;
    private Set<String> permissionInfos;
    private boolean noLogin = false;
    /**
     * Set once the helper reports message 105, so a later 111 answers with returnSuccess instead
     * of asking for user info.
     */
    private boolean stInvalid = false;
    // Built on the thread that answers the stored-token query, which has no Looper: the messages
    // are handled on the main looper.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HwIdLog.info("SignInSilentManager", "handleMessage=" + msg.what, true);
            if (msg.what == -102) {
                // Mode 1 is used only when the auth code is wanted without the access token.
                // Example: when both are wanted, mode 0 runs first and handleDataSuccess later
                // starts mode 1.
                int silentMode = (!SignInSilentManager.this.needServiceAuthCode || SignInSilentManager.this.needAccessToken) ? 0 : 1;
                SignInSilentManager.this.signInProcessor.startSilentSignIn(silentMode);
            } else if (msg.what == 100) {
                SignInSilentManager.this.handleGetCodeSuccess(msg);
            } else if (SignInSilentManager.this.isErrorWhat(msg.what)) {
                String errMsg = SignInSilentManager.this.getErrorMessage(msg);
                int retCode = SignInSilentManager.this.getErrorCode(msg);
                AnalyticsHelper.getInstance().reportError(2005, retCode, errMsg, clientId);
                SignInSilentManager.this.handleError(errMsg, SignInSilentManager.this.getRequest(msg));
            } else if (msg.what == 105) {
                stInvalid = true;
                SignInSilentManager.this.signInProcessor.startStAuth();
            } else if (msg.what == 104) {
                SignInSilentManager.this.returnAuthResult("NO_AUTH");
            } else if (msg.what == 110 || msg.what == 23) {
                SignInSilentManager.this.returnSuccess();
            } else if (msg.what == 109) {
                SignInSilentManager.this.returnSignInResp();
            } else if (msg.what == 108) {
                SignInSilentManager.this.handleDataSuccess(msg);
            } else if (msg.what == 111) {
                handleOpengwCheck();
            } else {
                HwIdLog.info("SignInSilentManager", "handleMessage=" + msg.what, true);
            }
            super.handleMessage(msg);
        }
    };

    public SignInSilentManager(Context context, String packageName, String clientId, String scopes, String permissionInfos,
            AuthResponseHandler response, boolean noLogin) {
        this.context = context;
        this.packageName = packageName;
        this.clientId = clientId;
        this.responseCallback = response;
        this.scopes = AuthUtils.splitToSet(scopes);
        this.permissionInfos = AuthUtils.splitToSet(permissionInfos);
        this.signInProcessor = new SilentSignInHelper(context, clientId, packageName, scopes, permissionInfos, this.handler);
        // Both flags depend on exact membership of two fixed permission strings in the parsed set;
        // the helper receives the raw strings.
        this.needAccessToken = this.permissionInfos.contains("https://www.huawei.com/auth/account/base.profile/accesstoken");
        this.needServiceAuthCode = this.permissionInfos.contains("https://www.huawei.com/auth/account/base.profile/serviceauthcode");
        this.noLogin = noLogin;
    }

    public void startSilentSignIn() {
        // Cleared before each run so that a 105 from an earlier run cannot change how 111 is
        // handled.
        stInvalid =false;
        this.handler.sendEmptyMessage(-102);
    }

    private void handleGetCodeSuccess(Message msg) {
        HwIdLog.info("SignInSilentManager", "handleGetCodeSuccess: mIsGetServerAuthCode:" + this.needServiceAuthCode + ", mIsGetAccesssToken:" + this.needAccessToken, true);
        // A missing code becomes "". If neither branch applies (no pending data and not the
        // code-only case), nothing is sent.
        String code = msg.getData().getString("authorization_code", "");
        if (this.needServiceAuthCode && !this.needAccessToken) {
            HwIdLog.info("SignInSilentManager", "get code SUCCESS==", true);
            Bundle codeBundle = new Bundle();
            codeBundle.putString("SERVICE_AUTH_CODE", code);
            returnWithBundle(codeBundle);
        } else if (this.pendingData != null) {
            this.pendingData.putString("SERVICE_AUTH_CODE", code);
            returnWithBundle(this.pendingData);
            HwIdLog.info("SignInSilentManager", "get code again SUCCESS==", true);
        }
    }

    private void handleDataSuccess(Message msg) {
        HwIdLog.info("SignInSilentManager", "MSG_HANDLE_DATA_SUCCESS", true);
        Bundle data = msg.getData();
        // When both are wanted, the data is held and a mode 1 pass starts; its message 100 merges
        // the code in handleGetCodeSuccess.
        if (this.needServiceAuthCode && this.needAccessToken) {
            this.pendingData = data;
            this.signInProcessor.startSilentSignIn(1);
        } else {
            returnWithBundle(data);
        }
    }

    private String getErrorMessage(Message msg) {
        Bundle bundle = msg.getData();
        int errCode = bundle.getInt("err_code", 0);
        String errMsg = bundle.getString("err_msg", "");
        String serverErrDesc = bundle.getString("server_err_desc", "");
        return AuthUtils.genErrorMessage(errCode, errMsg, bundle.getString("request", ""), serverErrDesc);
    }

    /**
     * This result code is used only for the analytics report; the response itself always carries
     * 2005.
     */
    private int getErrorCode(Message msg) {
        int errCode = msg.getData().getInt("err_code", 0);
        return AuthUtils.mapErrorCode(this.context, errCode);
    }

    private String getRequest(Message msg) {
        Bundle bundle = msg.getData();
        return bundle.getString("request", "");
    }

    private boolean isErrorWhat(int what) {
        // Message codes 101, 102, 103 and -101 all take the error path.
        return what == 101 || what == 103 || what == 102 || what == -101;
    }

    private void handleOpengwCheck() {
        if (this.stInvalid) {
            HwIdLog.error("SignInSilentManager", "impossible, opengw check st invalid but up success", true);
            returnSuccess();
        } else {
            this.signInProcessor.requestUserInfo();
        }
    }

    /**
     * Sets are copied to lists because the Intent builders take lists, and HashSet order means the
     * joined strings have no fixed order. The response ends with retCode 2002, so
     * AuthResponseHandler forwards it unchanged.
     */
    private void returnAuthResult(String type) {
        List<String> scopes = new ArrayList();
        scopes.addAll(this.scopes);
        List<String> permissionInfos = new ArrayList();
        permissionInfos.addAll(this.permissionInfos);
        Intent intent = AuthUtils.buildWebAuthIntent(this.clientId, this.packageName, scopes, permissionInfos, type, 2002);
        SignInResp infoParcel = new SignInResp();
        this.responseCallback.onResponse(AuthUtils.setAuthorizationResult(infoParcel, intent));
    }

    private void returnSignInResp() {
        SignInResp signInResp = new SignInResp();
        // The response code follows noLogin (2001 or 2002), while the Intent inside always carries
        // RET_CODE 2001.
        signInResp.setRetCode(this.noLogin ? 2001 : 2002);
        List<String> scopes = new ArrayList();
        scopes.addAll(this.scopes);
        List<String> permissionInfos = new ArrayList();
        permissionInfos.addAll(this.permissionInfos);
        Intent data = AuthUtils.buildNoLoginIntent(this.clientId, this.packageName, scopes, permissionInfos);
        signInResp.setData(data);
        HwIdLog.info("SignInSilentManager", "mHwIDResponse.call(signInResp)", true);
        this.responseCallback.onResponse(signInResp);
    }

    /**
     * A missing message is filled with a status JSON chosen by network state: 2502 when offline,
     * 2509 otherwise. The response always has retCode 2005, an empty Intent and a Status holding
     * the message.
     */
    private void handleError(String errMsg, String serviceTag) {
        int errCode;
        if (TextUtils.isEmpty(errMsg)) {
            if (!DeviceUtils.isNetworkAvailable(this.context)) {
                errCode = 2502;
                errMsg = AuthUtils.genStatusMessage(errCode, "network is unavailable", serviceTag, 0, "");
            } else {
                errCode = 2509;
                errMsg = AuthUtils.genStatusMessage(errCode, "other exception", serviceTag, 0, "");
            }
        }
        SignInResp response = new SignInResp();
        response.setRetCode(2005);
        response.setData(new Intent());
        response.setCommonStatus(new Status(2005, errMsg));
        this.responseCallback.onResponse(response);
    }

    private void returnSuccess() {
        SignInResp signInResp = new SignInResp();
        // noLogin selects 2004 both for the response and, through buildChangePwdIntent's frcLogin
        // argument, for the Intent's RET_CODE; otherwise both are 2002.
        if (this.noLogin) {
            signInResp.setRetCode(2004);
        } else {
            signInResp.setRetCode(2002);
        }
        List<String> scopes = new ArrayList();
        scopes.addAll(this.scopes);
        List<String> permissionInfos = new ArrayList();
        permissionInfos.addAll(this.permissionInfos);
        Intent data = AuthUtils.buildChangePwdIntent(this.clientId, this.packageName, scopes, permissionInfos, this.noLogin);
        signInResp.setData(data);
        HwIdLog.info("SignInSilentManager", "mHwIDResponse.call(signInResp)", true);
        this.responseCallback.onResponse(signInResp);
    }

    private void returnWithBundle(Bundle data) {
        // RET_CODE goes into the bundle before buildSignInResp reads it. retCode 0 then makes
        // AuthResponseHandler filter the fields and send the auth broadcast.
        data.putInt("RET_CODE", 0);
        SignInResp signInResp = SignInResp.buildSignInResp(data);
        signInResp.setRetCode(0);
        this.responseCallback.onResponse(signInResp);
    }
}
