/*
 * Performs silent sign-in for the logged-in account and reports each outcome as a Handler message,
 * never as a return value. An auth-code request ends in message 100. A token request keeps the
 * tokens in mBundle; with base.profile, a service-token auth follows and posts 111 before
 * requestUserInfo. Saving and reading back the token ends in message 108. Failures end in 103,
 * 104, 105, 109, 110 or 23. mAccount must be non-null for any request path.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.hwid.SignInResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.Set;

public class SilentSignInHelper {
    private static final String TAG = "SignInSilentHelper";

    private Context mContext;
    private String mAppId;
    private String mAppServiceToken;
    /**
     * Device ID, type and site ID start empty, and prepareRequestParams fills them from mAccount
     * before either request is built.
     */
    private String mDeviceId = "";
    private String mDeviceType = "";
    private String mSiteId = "";
    /**
     * Raw scope string as received. It is sent unchanged with both requests and stored as the
     * saved token's scope, while mScopes holds the split set.
     */
    private String mScopeParam;
    private HwAccount mAccount;
    private String mPackageName;
    private AsyncTaskRunner mAsyncTaskRunner;
    /**
     * Tokens from the last successful silent token request. saveTokenInfo writes this bundle, so
     * it must be set before any save.
     */
    private Bundle mBundle = null;
    /**
     * The only output channel: results and errors all arrive as messages posted here.
     */
    private Handler mHandler;
    /**
     * Both sets are split from the constructor strings. mPermissions decides mNeedCountry, and
     * both sets go to RespDataHandler.
     */
    private Set<String> mPermissions;
    private Set<String> mScopes;
    private boolean mNeedCountry;

    /**
     * SilentSignInHelper constructor
     *
     * @param context     context
     * @param appId       appId
     * @param packageName packageName
     * @param scope       scope
     * @param perms       permission
     * @param handler     handler
     */
    public SilentSignInHelper(Context context, String appId, String packageName, String scope, String perms, Handler handler) {
        this.mContext = context;
        this.mAppId = appId;
        this.mPackageName = packageName;
        this.mScopeParam = scope;
        this.mHandler = handler;
        this.mScopes = AuthUtils.splitToSet(scope);
        this.mPermissions = AuthUtils.splitToSet(perms);
        this.mNeedCountry =
                mPermissions.contains("com.huawei.android.hms.account.getCountry");
        // The account is read at construction, so a later login is seen only after loadAccount is
        // called again.
        loadAccount();
    }

    /**
     * get account information
     */
    public void loadAccount() {
        mAccount = AccountMemCache.getInstance(mContext).getLoginAccount();
    }

    /**
     * start Silent Sign In
     *
     * @param getAuthCode 1 to request an auth code, otherwise an access token is requested
     */
    public void startSilentSignIn(int getAuthCode) {
        if (mAccount == null) {
            // With no logged-in account, message 109 is posted and no request is made.
            mHandler.sendEmptyMessage(109);
        } else {
            // Must run before the dispatch, because both requests read the device ID, device type,
            // site ID, app service token and mAsyncTaskRunner set here.
            prepareRequestParams();
            mAsyncTaskRunner = AsyncTaskRunner.getInstance();
            dispatchSilentRequest(getAuthCode);
        }
    }

    private void dispatchSilentRequest(int getAuthCode) {
        if (1 == getAuthCode) {
            requestSilentCode();
        } else {
            requestSilentToken();
        }
    }

    private void prepareRequestParams() {
        mDeviceId = mAccount.getDeviceId();
        mDeviceType = mAccount.getDeviceType();
        // The site ID is sent as its decimal string.
        mSiteId = String.valueOf(mAccount.getSiteId());
        // The app service token is derived from the account's service token and this package name,
        // and both requests send it instead of the raw token.
        mAppServiceToken = AppServiceTokenBuilder.build(mAccount.getServiceToken(), mPackageName);

    }


    /**
     * Silent Request token and scopes
     */
    public void requestSilentToken() {
        HwIdLog.info(TAG, "getSilentAuthToken", true);
        // The last argument is the client version (cVersion), as GwHttpRequest.buildUrl sends it.
        String clientVersion = PackageUtils.getVersionName(mContext);
        SilentTokenRequest tokenRequest = new SilentTokenRequest(mAppId, "service_token", mAppServiceToken,
                mScopeParam, mDeviceType, mPackageName, mSiteId, mDeviceId, clientVersion);
        mAsyncTaskRunner.execute(tokenRequest, new LoginCallback() {
            @Override
            public void onSuccess(Bundle result) {
                HwIdLog.info(TAG, "getSilentAuthToken response onSuccess", true);
                // A null result, and a result without an access or refresh token, both become
                // error 2507 with the request name silent_token.
                if (result == null) {
                    ErrorReturn errorReturn = new ErrorReturn(
                            2507,
                            "OAuth server does not return AT", "", "");
                    handleAuthError(errorReturn, "silent_token");
                    return;
                }
                // Missing keys read as empty strings, so the emptiness check below catches both
                // absent and blank tokens.
                String atValue = result.getString("access_token", "");
                String refreshToken = result.getString("refresh_token", "");
                Bundle bundle = new Bundle();
                bundle.putString("app_id", mAppId);
                bundle.putString("package_name", mPackageName);
                // The agency client ID and secret are stored under client_id and client_secret,
                // the keys that SignHuaweiIdImpl reads for a refresh.
                bundle.putString("client_id", result.getString("agency_client_id", ""));
                bundle.putString("client_secret", result.getString("agency_client_secret", ""));
                bundle.putString("access_token", atValue);
                bundle.putString("refresh_token", refreshToken);
                bundle.putString("open_id", result.getString("open_id", ""));
                bundle.putString("union_id", result.getString("union_id", ""));
                bundle.putString("uid", result.getString("uid", ""));
                // The server's expire_in is stored under the key expires_in.
                bundle.putString("expires_in", result.getString("expire_in", ""));
                bundle.putString("scope", mScopeParam);
                if (TextUtils.isEmpty(atValue) || TextUtils.isEmpty(refreshToken)) {
                    ErrorReturn errorReturn = new ErrorReturn(
                            2507,
                            "OAuth server does not return AT", "", "");
                    handleAuthError(errorReturn, "silent_token");
                } else {
                    mBundle = bundle;
                    // With base.profile, the tokens wait in mBundle and are saved only after the
                    // service-token auth and user-info steps; without it, they are saved at once.
                    if (requestsBaseProfile()) {
                        startStAuth();
                    } else {
                        HwIdLog.info(TAG, "do not request base.profile, return directly", true);
                        saveTokenInfo();
                    }
                }
            }

            @Override
            public void onError(ErrorReturn errorReturn) {
                handleAuthError(errorReturn, "silent_token");
            }

            @Override
            public void onFailure(ErrorReturn errorReturn) {
                // onError and onFailure are handled alike here, unlike the refresh path in
                // SignHuaweiIdImpl.
                handleAuthError(errorReturn, "silent_token");
            }
        });
    }

    /**
     * Silent Request Code
     */
    public void requestSilentCode() {
        HwIdLog.info(TAG, "getSilentAuthCode", true);
        // The client version (cVersion) as for the token request.
        String clientVersion = PackageUtils.getVersionName(mContext);
        SilentCodeRequest requestCode;
        requestCode = new SilentCodeRequest(mAppId, "service_token", mAppServiceToken,
                mScopeParam, mDeviceType, mPackageName, mSiteId, mDeviceId, clientVersion,
                "hms://redirect_url");

        mAsyncTaskRunner.execute(requestCode, new LoginCallback() {
            @Override
            public void onSuccess(Bundle result) {
                HwIdLog.info(TAG, "getSilentAuthCode response onSuccess", true);
                // A null result gives error 2508 with a message, while an empty code gives 2508
                // with no message.
                if (result == null) {
                    HwIdLog.info(TAG, "bundle is null", true);
                    ErrorReturn errorReturn = new ErrorReturn(
                            2508,
                            "OAuth server does not return code", "", "");
                    handleAuthError(errorReturn, "silent_code");
                } else {
                    String authCode = result.getString("code", "");
                    if (TextUtils.isEmpty(authCode)) {
                        ErrorReturn errorReturn = new ErrorReturn(
                                2508, "", "", "");
                        handleAuthError(errorReturn, "silent_code");
                    } else {
                        sendAuthCode(authCode);
                    }
                }
            }

            @Override
            public void onError(ErrorReturn errorReturn) {
                handleAuthError(errorReturn, "silent_code");
            }

            @Override
            public void onFailure(ErrorReturn errorReturn) {
                handleAuthError(errorReturn, "silent_code");
            }
        });
    }

    /**
     * The code reaches the handler as message 100 under the key authorization_code; nothing is
     * saved on this path.
     */
    private void sendAuthCode(String authCode) {
        Bundle bundle = new Bundle();
        bundle.putString("authorization_code", authCode);
        Message message = new Message();
        message.setData(bundle);
        message.what = 100;
        mHandler.sendMessage(message);
    }

    private boolean requestsBaseProfile() {
        return mScopes.contains("https://www.huawei.com/auth/account/base.profile");
    }

    /**
     * Start stauth
     */
    public void startStAuth() {
        HwIdLog.info(TAG, "start stauth", true);
        // Sends the account's raw service token, not the app service token built in
        // prepareRequestParams.
        ServiceTokenAuthRequest stAuthRequest = new ServiceTokenAuthRequest(mContext, mAccount.getServiceToken(), mAccount.getSiteId(), null);
        RequestTask requestTask = new RequestTask.Builder(mContext, stAuthRequest, new SilentAuthCallback(mContext)).build();
        RequestExecutor.getInstance(mContext).executeSerial(requestTask);
    }

    /**
     * request userInfo
     */
    public void requestUserInfo() {
        // Same rule as in SignHuaweiIdImpl: fetch when no user info is cached, or when getCountry
        // was requested and mAccount.getIsoCountryCode() or the cached service country code is empty. The token is saved either
        // way, after a successful fetch or at once.
        boolean needGetUserInfo = AccountMemCache.getInstance(mContext).getCurrentUserInfo() == null ||
                (mNeedCountry && (TextUtils.isEmpty(mAccount.getIsoCountryCode())
                        || TextUtils.isEmpty(AccountMemCache.getInstance(mContext).getCurrentUserInfo().getServiceCountryCode())));
        HwIdLog.info(TAG, "getUserInfo(), needRequestUserInfo= " + needGetUserInfo, true);
        if (needGetUserInfo) {
            String userId = mAccount.getUserId();
            // UserInfoCallback saves the token on success and sends a failure through
            // handleAuthError with the request name GetUserInfo.
            ResultCallback resultCallback = new UserInfoCallback();
            String queryFlag = String.valueOf(1111001000);
            UserInfoRequest.requestUserInfo(mContext, userId, queryFlag, resultCallback);
        } else {
            saveTokenInfo();
        }
    }

    private void saveTokenInfo() {
        // Writes mBundle, which only a successful token request sets.
        AuthTokenDs.updateAuthInfo(mBundle, new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                handleSaveResult(bundle);
            }
        });
    }

    private void saveUserInfo() {
        // After a save that succeeded, the auth info is read back from the store, so the reply
        // reflects what was stored and not mBundle.
        AuthTokenDs.queryAuthInfo(mAppId, mPackageName, new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                returnSuccessResult(bundle);
            }
        });
    }

    private void handleSaveResult(Bundle bundle) {
        // A failed save still ends in success, with the reply built from the save callback's
        // bundle and not from the stored record.
        if (!bundle.getBoolean("updateResult", false)) {
            HwIdLog.error(TAG, "save userInfo failed, but return also", true);
            returnSuccessResult(bundle);
        } else {
            saveUserInfo();
        }
    }

    private void returnSuccessResult(Bundle panelData) {
        Bundle data = AuthTokenDs.getRetInfoFromBundle(mContext, panelData);
        data.putInt("RET_CODE", 0);
        HwIdLog.info(TAG, "handlerSuccessResult return result:", true);
        SignInResp signInResp = SignInResp.buildSignInResp(data);
        // The final reply reaches the handler as message 108, with the intent's extras as its
        // data.
        IntentCallback intentCallback = new IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                Message message = new Message();
                message.what = 108;
                message.setData(intent.getExtras());
                mHandler.sendMessage(message);
            }
        };
        RespDataHandler respDataHandler = new RespDataHandler(mAppId, mPackageName, mPermissions, mScopes);
        respDataHandler.handleResponseData(signInResp, intentCallback);
    }

    private void handleAuthError(ErrorReturn errorReturn, String request) {
        HwIdLog.info(TAG, "usrCanncelCallback", true);
        if (errorReturn != null) {
            int errorCode = errorReturn.getErrorCode();
            HwIdLog.info(TAG, "errorCode: " + errorCode, true);
            String authorizeUrl = errorReturn.getAuthorizeUrl();
            // A non-empty authorize URL is passed to the version manager before any code branch,
            // including 1301 and 1202.
            if (!TextUtils.isEmpty(authorizeUrl)) {
                VersionManagerAccess.getVersionManager().setAuthorizeUrl(authorizeUrl);
            }
            HwIdLog.info(TAG, "authorize_url: " + ErrorFormatter.format(authorizeUrl), false);
            // Codes 1301 and 1202 get their own messages, 104 and 105, with no error bundle. Any
            // other code, and a null errorReturn, becomes message 103.
            if (1301 == errorCode) {
                mHandler.sendEmptyMessage(104);
                return;
            }
            if (1202 == errorCode) {
                mHandler.sendEmptyMessage(105);
                return;
            }
        }
        sendErrorMessage(errorReturn, request);
    }

    private void sendErrorMessage(ErrorReturn errorReturn, String request) {
        Bundle errBundle = new Bundle();
        // A null errorReturn gives err_code 2509 and an empty message; server_err_desc is added
        // only when the extra is non-empty.
        int errCode = 2509;
        String errMsg = "";
        String extra = "";
        if (errorReturn != null) {
            errCode = errorReturn.getErrorCode();
            errMsg = errorReturn.getErrorReason();
            extra = errorReturn.getExtra();
        }
        errBundle.putInt("err_code", errCode);
        errBundle.putString("err_msg", errMsg);
        if (!TextUtils.isEmpty(extra)) {
            errBundle.putString("server_err_desc", extra);
        }
        errBundle.putString("request", request);
        Message msg = new Message();
        msg.what = 103;
        msg.setData(errBundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Result handler for requestUserInfo. Its success path leads to saveTokenInfo and so needs
     * mBundle to be set.
     */
    class UserInfoCallback implements ResultCallback {

        @Override
        public void onSuccess(Bundle bn) {
            saveTokenInfo();
        }

        @Override
        public void onFailure(ErrorStatus errorStatus) {
            HwIdLog.info(TAG, "GetUserInfo == onError", true);
            ErrorReturn errorReturn = null;
            if (errorStatus != null) {
                int returnCode = errorStatus.getErrorCode();
                // A null errorStatus leaves errorReturn null, which handleAuthError turns into
                // message 103 with code 2509.
                errorReturn = new ErrorReturn(returnCode, "getUserInfo failed", "", "");
            }
            handleAuthError(errorReturn, "GetUserInfo");
        }
    }

    /**
     * Handles the result of the service-token auth that startStAuth sends. Each path ends in a
     * handler message, either at once or after the account is removed.
     */
    class SilentAuthCallback extends AuthCallbackBase {

        public SilentAuthCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // Success posts 111, whose handler goes on with user info.
            mHandler.sendEmptyMessage(111);
        }

        @Override
        public void onError(Bundle bundle) {
            // isRequestSuccess defaults to false when absent, which leads straight to message 111.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            ErrorStatus errorStatus = bundle.getParcelable("requestError");
            // The bind-flag branch applies only when the request itself succeeded and the error is
            // 70002015 or 70002016. Anything else posts 111, whose handler continues with user info.
            if (isRequestSuccess && errorStatus != null && (70002015 == errorStatus.getErrorCode() || 70002016 == errorStatus.getErrorCode())) {
                // A missing bindDeviceFlag defaults to 2, which falls to the last branch and
                // removes the account.
                int bindFlag = bundle.getInt("bindDeviceFlag", 2);
                HwIdLog.info(TAG, "onFail bindFlag = " + bindFlag, true);
                // Flags 1 and 0 post 110, and 70002076 posts 23. Any other flag removes the
                // account by name and then posts 109.
                if (bindFlag == 1
                        || bindFlag == 0) {
                    mHandler.sendEmptyMessage(110);
                } else if (bindFlag == 70002076) {
                    mHandler.sendEmptyMessage(23);
                } else {
                    AccountStorageProvider.getAccountStorage(mContext).removeAccount(mContext,
                            mAccount.getAccountName(), null, new AccountOperationCallback(mContext) {
                                @Override
                                public void onFinished() {
                                    mHandler.sendEmptyMessage(109);
                                }
                            });
                }
            } else {
                mHandler.sendEmptyMessage(111);
            }
        }
    }
}
