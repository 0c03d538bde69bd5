/*
 * Handles one sign-in request as a chain of asynchronous callbacks. signIn looks up the logged-in
 * account, and useSavedAccessToken queries the stored auth info. Its branches then lead through
 * refresh, union-ID lookup, save and user-info fetch to one reply. mApiRespBundle is the shared
 * state: it is loaded from the store, merged with refresh and token-info results, written back by
 * AuthTokenDs.updateAuthInfo and read by buildSuccessResponse. The access-token permission is
 * added to mPermissionInfos unless the server auth code was requested, and that list feeds the
 * no-login and web-auth intents and silent sign-in.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.hwid.SignInReq;
import com.huawei.hms.support.api.entity.hwid.SignInResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Runs one sign-in request. It reuses the stored token when it is still valid, refreshes it when
 * expired, and otherwise falls back to silent sign-in or returns an intent for interactive
 * sign-in. Each path ends in mResponseHandler.onResponse or in a handoff to SignInSilentManager.
 */
public class SignHuaweiIdImpl {
    private static final String TAG = "SignHuaweiIDImpl";

    /**
     * Auth info for this app and package as read from the store. It is set only when the stored
     * info has all refresh credentials, and later steps merge into it and save it in place.
     */
    private Bundle mApiRespBundle;

    private Context mContext;

    /**
     * True when the permissions ask for the server auth code. In that case a stored token is never
     * reused, and the access-token permission is not added.
     */
    private boolean mIsGetServerAuthCode;

    /**
     * Chooses the reply when there is no account: true gives ret code 2001 with a no-login intent,
     * and false gives 2002 with a web-auth intent. SignInSilentManager also receives it.
     */
    private boolean mUseSilent;

    private String mAppID;

    /**
     * Set when getCountry is among the permissions. User info is then fetched again if either
     * country code is missing.
     */
    private boolean mIsHaveCountryScope;

    private List<String> mScopes = null;

    private List<String> mPermissionInfos = null;

    private String mPackageName;

    private SignInReq mSignInReq;

    private AuthResponseHandler mResponseHandler;

    /**
     * Logged-in account read by signIn. Later steps dereference it, and they run only on the path
     * where it was non-null.
     */
    private HwAccount mHwAccount;

    public SignHuaweiIdImpl(String appId, String packageName, SignInReq signInReq,
                            ResponseCallback callback, boolean useSilent) {
        mAppID = appId;
        mPackageName = packageName;
        mUseSilent = useSilent;
        mSignInReq = signInReq;
        //get CoreApplication Context
        mContext = CoreApplication.getAppContext();
        AccountMemCache.getInstance(mContext);
        //get scopes and permission infos from the request
        mScopes = mSignInReq != null ? mSignInReq.getScopes() : new ArrayList<String>(0);
        mPermissionInfos =  mSignInReq != null ? mSignInReq.getPermissionInfos() : new ArrayList<String>(0);
        mIsHaveCountryScope = mPermissionInfos.contains("com.huawei.android.hms.account.getCountry");
        mIsGetServerAuthCode = mPermissionInfos.contains(
                "https://www.huawei.com/auth/account/base.profile/serviceauthcode");
        // Must run before the handler is built, because the handler copies the permissions at that
        // point and so includes the added access-token permission.
        addAccessTokenScope();
        mResponseHandler = new AuthResponseHandler(CoreApplication.getAppContext(), callback
                , mAppID, mPackageName, new HashSet<String>(mPermissionInfos), new HashSet<String>(mScopes));
    }

    private void addAccessTokenScope() {
        if (!mIsGetServerAuthCode) {
            mPermissionInfos.add("https://www.huawei.com/auth/account/base.profile/accesstoken");
        }
    }

    public void signIn() {
        HwIdLog.info(TAG, "packageName :" + ErrorFormatter.format(mPackageName), true);
        SignInResp result = new SignInResp();
        mHwAccount = AccountMemCache.getInstance(mContext).getLoginAccount();
        // The stored-token path needs both a logged-in account and a supported device. Otherwise
        // the reply is built at once, with no network call.
        if (mHwAccount != null && DeviceUtils.isSupportedDevice(mContext)) {
            useSavedAccessToken(result);
        } else {
            if (mUseSilent) {
                mResponseHandler.onResponse(buildSilentResponse(result));
            } else {
                mResponseHandler.onResponse(buildDeniedResponse(result));
            }
        }
    }

    private SignInResp buildSilentResponse(SignInResp result) {
        // For example, with no account and mUseSilent true, the reply has ret code 2001 and an
        // intent built from the app ID, package, scopes and permissions.
        result.setRetCode(2001);
        Intent data = AuthUtils.buildNoLoginIntent(mAppID, mPackageName, mScopes, mPermissionInfos);
        result.setData(data);
        return result;
    }

    private void useSavedAccessToken(final SignInResp result) {
        HwIdLog.info(TAG, "checkSavedAccessToken", true);
        AuthTokenDs.queryAuthInfo(mAppID, mPackageName, new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                HwIdLog.info(TAG, "mIsGetServerAuthCode: " + mIsGetServerAuthCode, true);
                // Silent sign-in takes over when the query gave nothing, retValue is false, the
                // server auth code is wanted, or any of client ID, secret and refresh token is
                // empty. Only in the other case is mApiRespBundle set.
                if (bundle == null || !bundle.getBoolean("retValue")
                        || mIsGetServerAuthCode || !hasRefreshCredentials(bundle)) {
                    startSilentSignIn();
                } else {
                    mApiRespBundle = bundle;
                    //if current scope is not matched with request scope, request OAuth
                    if (!AuthTokenDs.isScopeMatched(mApiRespBundle, mScopes)) {
                        startSilentSignIn();
                    } else if (!AuthTokenDs.isTokenExpired(mApiRespBundle)) {
                        // needUpdate false means nothing is written back, so updateResult is set
                        // by hand and onTokenReady reads true, as it would after a save that
                        // succeeded.
                        mApiRespBundle.putBoolean("updateResult", true);
                        fetchUnionIdIfNeeded(mApiRespBundle, result, false);
                    } else {
                        getTokenByRefreshToken(result);
                    }
                }
            }
        });
    }

    /**
     * True only when client_id, client_secret and refresh_token are all non-empty; a null bundle
     * gives false.
     */
    private boolean hasRefreshCredentials(Bundle data) {
        boolean canUse = false;
        String clientID;
        String clientSecret;
        String refreshToken;
        if (data != null) {
            clientID = data.getString("client_id");
            clientSecret = data.getString("client_secret");
            refreshToken = data.getString("refresh_token");
            if (!TextUtils.isEmpty(clientID) && !TextUtils.isEmpty(clientSecret)
                    && !TextUtils.isEmpty(refreshToken)) {
                canUse = true;
            }
        }
        return canUse;
    }

    private boolean hasBaseProfileScope() {
        // An exact string match against the scope list; a scope with extra whitespace or a longer
        // path does not count.
        boolean hasBaseProfileScope = mScopes.contains("https://www.huawei.com/auth/account/base.profile");
        HwIdLog.info(TAG, "hasRequestBaseProfile:" + hasBaseProfileScope, true);
        return hasBaseProfileScope;
    }

    private void fetchUserInfoIfNeeded(final SignInResp signInResp) {
        // User info is fetched when none is cached, or when getCountry was requested and either
        // mHwAccount.getIsoCountryCode() or the cached user info's service country code is empty. mHwAccount is non-null here
        // because this path starts only after signIn found a login account.
        boolean needGetUserInfo = AccountMemCache.getInstance(mContext).getCurrentUserInfo() == null ||
                (mIsHaveCountryScope && (TextUtils.isEmpty(mHwAccount.getIsoCountryCode())
                        || TextUtils.isEmpty(AccountMemCache.getInstance(mContext).getCurrentUserInfo().getServiceCountryCode())));
        // Without the base.profile scope, user info is never fetched, even when none is cached.
        if (hasBaseProfileScope() && needGetUserInfo) {
            String userId = mHwAccount.getUserId();
            // The same flag value that SilentSignInHelper.requestUserInfo sends.
            String queryFlag = String.valueOf(1111001000);
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    HwIdLog.info(TAG, "Get User Info finish", true);
                    // The bundle passed in is ignored; the reply is built from mApiRespBundle.
                    mResponseHandler.onResponse(buildSuccessResponse());
                }

                @Override
                public void onFailure(ErrorStatus errorStatus) {
                    HwIdLog.info(TAG, "Get User Info failed", true);
                    int status = errorStatus.getErrorCode();
                    // Error 4099 from the user-info request is answered like a missing account,
                    // with ret code 2002 and a web-auth intent, not as an error.
                    if (status == 4099) {
                        SignInResp logoutResp = buildDeniedResponse(signInResp);
                        mResponseHandler.onResponse(logoutResp);
                    } else {
                        // Other failures are reported with analytics code 2501, because no
                        // ErrorReturn is passed, and the caller gets ret code 2005.
                        String errorMsg = AuthUtils.genStatusMessage(2501, "getUserInfo failed",
                                "getUserInfo", status, "");
                        reportError(null, errorMsg);
                        returnError(errorMsg);
                    }
                }
            };
            UserInfoRequest.requestUserInfoWithFlag(mContext, userId, queryFlag, resultCallback, true);
        } else {
            mResponseHandler.onResponse(buildSuccessResponse());
        }
    }

    /**
     * Called only after useSavedAccessToken found all three refresh credentials non-empty in
     * mApiRespBundle.
     */
    private void getTokenByRefreshToken(final SignInResp signInResp) {
        HwIdLog.info(TAG, "getTokenByRefreshToken", true);
        String clientID = mApiRespBundle.getString("client_id");
        String secret = mApiRespBundle.getString("client_secret");
        String refreshToken = mApiRespBundle.getString("refresh_token");
        RefreshTokenRequest refreshTokenReq = new RefreshTokenRequest(clientID, secret, refreshToken);
        // On success the refreshed values are merged and the flow goes on with needUpdate true, so
        // the new token is saved. onError falls back to silent sign-in, while onFailure reports
        // the error and returns ret code 2005.
        AsyncTaskRunner.getInstance().execute(refreshTokenReq, new LoginCallback() {
            @Override
            public void onSuccess(Bundle result) {
                HwIdLog.info(TAG, "onSuccess:", true);
                // putAll overwrites the stored keys with the refreshed values and keeps any key
                // the refresh response leaves out. The stored expire_time belongs to the old
                // token and would win over the new expires_in when saved, so it is dropped.
                mApiRespBundle.remove("expire_time");
                mApiRespBundle.putAll(result);
                fetchUnionIdIfNeeded(mApiRespBundle, signInResp, true);
            }

            @Override
            public void onError(ErrorReturn errorReturn) {
                HwIdLog.error(TAG, "onErrorResponse:", true);
                startSilentSignIn();
            }

            @Override
            public void onFailure(ErrorReturn errorReturn) {
                HwIdLog.error(TAG, "networkError:", true);
                String errorMsg = buildErrorMessage(errorReturn, "token");
                reportError(errorReturn, errorMsg);
                returnError(buildErrorMessage(errorReturn, "token"));
            }
        });
    }

    /**
     * needUpdate says whether mApiRespBundle must be written back: false for a reused valid token
     * and true after a refresh. On both call paths accessTokenResult is mApiRespBundle itself.
     */
    private void fetchUnionIdIfNeeded(final Bundle accessTokenResult, final SignInResp signInResp, final boolean needUpdate) {
        HwIdLog.info(TAG, "onGetATSuccess", true);
        String unionID = mApiRespBundle.getString("union_id", "");
        // The token-info request is made only when the app holds the getUnionId permission and no
        // union ID is stored yet; otherwise the flow goes straight to saving.
        if (!PermissionChecker.checkPermission(mAppID, "com.huawei.android.hms.account.getUnionId", true)
                || !TextUtils.isEmpty(unionID)) {
            saveAndFinish(accessTokenResult, signInResp, needUpdate);
        } else {
            HwIdLog.info(TAG, "need to get UnionID", true);
            String accessToken = mApiRespBundle.getString("access_token", "");
            // The union ID is looked up with the current access token, which after a refresh is
            // the new one merged into mApiRespBundle.
            TokenInfoRequest tokenInfoRequest = new TokenInfoRequest(accessToken);
            AsyncTaskRunner.getInstance().execute(tokenInfoRequest, new LoginCallback() {
                @Override
                public void onSuccess(Bundle result) {
                    HwIdLog.info(TAG, "getUnionID: onSuccess", true);
                    // The ids of the token info are kept with the token. Success forces a
                    // write-back even when the token itself was reused unchanged.
                    if (result != null) {
                        accessTokenResult.putString("union_id", result.getString("union_id", ""));
                        // open_id keeps its stored value when the token info has none.
                        accessTokenResult.putString("open_id", result.getString("open_id", accessTokenResult.getString("open_id", "")));
                    }
                    saveAndFinish(accessTokenResult, signInResp, true);
                }

                @Override
                public void onError(ErrorReturn errorReturn) {
                    HwIdLog.info(TAG, "getUnionID: onFailure", true);
                    // onError leaves the union ID empty and finishes as if it had not been needed,
                    // saving only if a refresh happened.
                    saveAndFinish(accessTokenResult, signInResp, needUpdate);
                }

                @Override
                public void onFailure(ErrorReturn errorReturn) {
                    HwIdLog.info(TAG, "getUnionID: onNetworError", true);
                    final String errorMsg = buildErrorMessage(errorReturn, "rest.php");
                    reportError(errorReturn, errorMsg);
                    // A refreshed token is still written back before the error is returned.
                    if (needUpdate) {
                        AuthTokenDs.updateAuthInfo(mApiRespBundle, new BundleCallback() {
                            @Override
                            public void onResult(Bundle bundle) {
                                returnError(errorMsg);
                            }
                        });
                        return;
                    }
                    returnError(errorMsg);
                }
            });
        }

    }

    /**
     * With needUpdate, mApiRespBundle is written and onTokenReady reads the store's reply bundle.
     * Without it, the in-memory bundle is used as it is.
     */
    private void saveAndFinish(final Bundle accessTokenResult, final SignInResp signInResp, boolean needUpdate) {
        HwIdLog.info(TAG, "saveAccessToken", true);
        if (needUpdate) {
            AuthTokenDs.updateAuthInfo(mApiRespBundle,  new BundleCallback() {
                @Override
                public void onResult(Bundle bundle) {
                    onTokenReady(bundle, signInResp);
                }
            });
        } else {
            onTokenReady(accessTokenResult, signInResp);
        }
    }

    /**
     * Error replies made here put ret code 2005 in both the ret code and the status, with an empty
     * intent as data.
     */
    private void returnError(String errorMessage) {
        SignInResp signInResp = new SignInResp();
        signInResp.setRetCode(2005);
        Status status = new Status(2005, errorMessage);
        signInResp.setCommonStatus(status);
        signInResp.setData(new Intent());
        mResponseHandler.onResponse(signInResp);
    }

    private void startSilentSignIn() {
        HwIdLog.info(TAG, "signInSilent", true);
        // Scopes and permissions are joined with spaces into single strings. From here on,
        // SignInSilentManager sends the reply through mResponseHandler.
        SignInSilentManager manager = new SignInSilentManager(mContext, mPackageName,
                mAppID, AuthUtils.joinWithSpaces(mScopes),
                AuthUtils.joinWithSpaces(mPermissionInfos), mResponseHandler, mUseSilent);
        manager.startSilentSignIn();
    }

    private void onTokenReady(Bundle bundle, final SignInResp signInResp) {
        // updateResult is only logged; the flow goes on to user info whether the save succeeded or
        // not.
        boolean updateResult = bundle.getBoolean("updateResult", false);
        HwIdLog.info(TAG, "ready to return after get at:" + updateResult, true);
        fetchUserInfoIfNeeded(signInResp);
    }

    private SignInResp buildSuccessResponse() {
        // Reads mApiRespBundle, so it must run after the stored or refreshed token has been merged
        // into it.
        Bundle bundle = AuthTokenDs.getRetInfoFromBundle(mContext, mApiRespBundle);
        SignInResp resp = SignInResp.buildSignInResp(bundle);
        resp.setRetCode(0);
        return resp;
    }

    private SignInResp buildDeniedResponse(SignInResp result) {
        HwIdLog.debug(TAG, "getAuthorizationRetrun", true);
        // The same code, 2002, goes both into the intent builder and into the response.
        Intent intent = AuthUtils.buildWebAuthIntent(mAppID, mPackageName, mScopes,
                mPermissionInfos, "NO_AUTH", 2002);
        result.setData(intent);
        result.setRetCode(2002);
        HwIdLog.info(TAG, "return getAuthorizationRetrun response", true);
        return result;
    }

    private String buildErrorMessage(ErrorReturn errorReturn, String request) {
        // A null errorReturn gives code 0 and an empty reason in the message.
        int returnCode = 0;
        String returnErrorMsg = "";
        if (errorReturn != null) {
            returnCode = errorReturn.getErrorCode();
            returnErrorMsg = errorReturn.getErrorReason();
        }
        return AuthUtils.genErrorMessage(returnCode, returnErrorMsg, request, "");
    }

    private void reportError(ErrorReturn errorReturn, String errorMessage) {
        // Without an ErrorReturn the analytics code stays 2501; with one, the server code is
        // mapped through AuthUtils.mapErrorCode. The reported result code is always 2005.
        int errCode = 2501;
        if (errorReturn != null) {
            int serverCode = errorReturn.getErrorCode();
            errCode = AuthUtils.mapErrorCode(mContext, serverCode);
        }
        AnalyticsHelper.getInstance().reportError(2005, errCode, errorMessage, mAppID);
    }
}
