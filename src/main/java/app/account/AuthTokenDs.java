/*
 * Converts app authorization records between AppAuthInfo objects and Bundles with fixed lowercase
 * keys, and drives the AuthApis calls that query, update and clear them. Results come back
 * asynchronously through BundleCallback. updateAuthInfo chains two calls: it first queries the
 * stored record for the app and merges its scopes into the new record, then writes that record.
 * Scopes travel in Bundles as one space-separated string and inside AppAuthInfo as a list;
 * getBundleFromInfo and parseBundleToInfo convert between the two, and isScopeMatched and
 * isTokenExpired judge a stored Bundle.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;
import com.huawei.hms.support.api.entity.auth.QueryAuthResp;
import com.huawei.hms.support.api.entity.auth.UpdateAuthRequ;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AuthTokenDs {
    private static final String TAG = "ATTokenDS";
    private static final AuthTokenDs instance = new AuthTokenDs();

    public static void queryAuthInfo(String appId, String clientId, final BundleCallback callback) {
        AuthApis.queryAuthInfo(TransportConfig.getInstance(), appId).setResultListener(new ResultListener<ApiResult<QueryAuthResp>>() {
            @Override
            public void onResult(ApiResult<QueryAuthResp> queryResult) {
                // Status code 0 is the only success; the result bundle always carries retValue,
                // and record fields are added only on success with a non-null auth info.
                boolean isSuccess = queryResult.getStatus().getStatusCode() == 0;
                Bundle resultBundle = new Bundle();
                resultBundle.putBoolean("retValue", isSuccess);
                if (isSuccess) {
                    AppAuthInfo authInfoResult = queryResult.getData().getAuthInfo();
                    Bundle infoBundle = AuthTokenDs.getBundleFromInfo(authInfoResult);
                    if (infoBundle != null) {
                        resultBundle.putAll(infoBundle);
                    }
                }
                HwIdLog.info(AuthTokenDs.TAG, "getAuthInfo:", true);
                callback.onResult(resultBundle);
            }
        });
    }

    // True when the token has expired or its expiry lies more than an hour ahead.
    public static boolean isTokenExpired(Bundle info) {
        long expireTime = info.getLong("expire_time", 0);
        Date dateExpire = new Date();
        dateExpire.setTime(expireTime);
        Calendar.getInstance().setTime(dateExpire);
        Date dateNow = new Date();
        long timeNow = System.currentTimeMillis();
        dateExpire.setTime(timeNow);
        Calendar.getInstance().setTime(dateNow);
        HwIdLog.info(TAG, "expireTime=" + expireTime + ",now=" + timeNow, true);
        // Example: with now = 1,000,000 and expire_time = 5,000,000 the gap is 4,000,000 ms, over
        // 3,600,000, so the result is true; expire_time = 2,000,000 gives false. A missing
        // expire_time reads as 0 and returns true.
        return expireTime < timeNow || expireTime - timeNow > 3600000;
    }

    public static void clearAuthInfo(String appId, final BundleCallback callback) {
        ClearAuthRequ clearAuthRequ = new ClearAuthRequ();
        clearAuthRequ.setAppID(appId);
        // Type 0 clears the record of the one app set above; clearAllAuthInfo uses type 1 with no
        // app ID.
        clearAuthRequ.setType(0);
        AuthApis.clearAuthInfo(TransportConfig.getInstance(), clearAuthRequ).
                setResultListener(new ResultListener<ApiResult<AuthResp>>() {
                    @Override
                    public void onResult(ApiResult<AuthResp> clearResult) {
                        int retCode = clearResult.getStatus().getStatusCode();
                        Bundle resultBundle = new Bundle();
                        resultBundle.putBoolean("updateResult", retCode == 0);
                        // callback may be null here; the clear still runs and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onResult(resultBundle);
                        }
                    }
                });
    }

    // Merges the scopes already stored for the app, then writes the updated authorization.
    public static void updateAuthInfo(final Bundle info, final BundleCallback callback) {
        // The new record is parsed before the query so its scope list can be extended in place
        // when the stored record arrives.
        final UpdateAuthRequ updateAuthRequ = parseBundleToInfo(info);
        BundleCallback queryCallback = new BundleCallback() {
            @Override
            public void onResult(Bundle result) {
                // Runs even when the query failed: that result bundle carries only retValue, has
                // no scope key, and adds nothing.
                mergeScope(updateAuthRequ.getAuthInfo(), result);
                AuthApis.updateAuthorization(TransportConfig.getInstance(), updateAuthRequ)
                        .setResultListener(new ResultListener<ApiResult<AuthResp>>() {
                            @Override
                            public void onResult(ApiResult<AuthResp> updateResult) {
                                boolean isSuccess = updateResult.getStatus().getStatusCode() == 0;
                                Bundle resultBundle = new Bundle();
                                resultBundle.putBoolean("updateResult", isSuccess);
                                // The reply echoes every key of the input bundle beside
                                // updateResult; callback must be non-null, as it is called without
                                // a check.
                                resultBundle.putAll(info);
                                callback.onResult(resultBundle);
                            }
                        });
            }
        };
        // Starts the chain; the update request is sent only from queryCallback.
        queryAuthInfo(updateAuthRequ.getAuthInfo().getAppID(), "", queryCallback);
    }

    /**
     * Adds each stored scope missing from authInfo's list, in stored order, mutating that list.
     * Example: new list [a, b] and stored "b c " give [a, b, c], since String.split drops the
     * trailing empty piece. Nothing is merged when the new record has no scope list.
     */
    private static void mergeScope(AppAuthInfo authInfo, Bundle originInfo) {
        if (originInfo != null) {
            String scopes = originInfo.getString("scope");
            if (!TextUtils.isEmpty(scopes)) {
                List<String> scopeList = authInfo.getScopeList();
                if (scopeList != null) {
                    String[] arr = scopes.split(" ");
                    for (String scope : arr) {
                        if (!scopeList.contains(scope)) {
                            scopeList.add(scope);
                        }
                    }
                }
            }
        }
    }

    public static void clearAllAuthInfo(Context context) {
        // Sends a type 1 clear, with no app ID set, only when isHwIdSelf is false; its status code
        // is logged and not returned.
        if (!DeviceUtils.isHwIdSelf(context)) {
            ClearAuthRequ clearAuthRequ = new ClearAuthRequ();
            clearAuthRequ.setType(1);
            AuthApis.clearAuthInfo(TransportConfig.getInstance(), clearAuthRequ)
                    .setResultListener(new ResultListener<ApiResult<AuthResp>>() {
                        @Override
                        public void onResult(ApiResult<AuthResp> clearResult) {
                            int retCode = clearResult.getStatus().getStatusCode();
                            HwIdLog.info(AuthTokenDs.TAG, "clearAuthinfo", true);
                            HwIdLog.info(AuthTokenDs.TAG, "retCode" + retCode, false);
                        }
                    });
            return;
        }
        HwIdLog.info(TAG, "HwID Self, no need to clear authinfo", true);
    }

    /**
     * Missing string keys become empty strings. When scope is absent or empty, setScopeList is not
     * called.
     */
    public static UpdateAuthRequ parseBundleToInfo(Bundle bundle) {
        HwIdLog.info(TAG, "parseBundleToInfo: ", true);
        AppAuthInfo authInfo = new AppAuthInfo();
        authInfo.setAppID(bundle.getString("app_id", ""));
        authInfo.setClientID(bundle.getString("client_id", ""));
        authInfo.setAccessToken(bundle.getString("access_token", ""));
        authInfo.setClientSecret(bundle.getString("client_secret", ""));
        authInfo.setRefreshToken(bundle.getString("refresh_token", ""));
        authInfo.setOpenID(bundle.getString("open_id", ""));
        authInfo.setUnionID(bundle.getString("union_id", ""));
        // Without "expire_time", expiry is "expires_in" seconds from now less ten minutes.
        try {
            // "3600" in expires_in gives now + 3,600,000 − 600,000 = now + 3,000,000 ms. The
            // fallback is computed even when expire_time exists, so a non-numeric expires_in throws
            // and setExpiredTime is skipped.
            authInfo.setExpiredTime(bundle.getLong("expire_time", Long.parseLong(bundle.getString("expires_in", "0")) * 1000 + System.currentTimeMillis() - 600000));
        } catch (Throwable th) {
            HwIdLog.info(TAG, "parseBundleToInfo error exception", true);
        }
        String scopeStr = bundle.getString("scope", "");
        if (!TextUtils.isEmpty(scopeStr)) {
            String[] arr = scopeStr.split(" ");
            // Copied into an ArrayList because Arrays.asList is fixed-size and mergeScope later
            // adds to this list.
            authInfo.setScopeList(new ArrayList<>(
                    Arrays.asList(arr)));
        }
        return new UpdateAuthRequ(authInfo);
    }

    public static Bundle getBundleFromInfo(AppAuthInfo authInfo) {
        // Null input gives null, which queryAuthInfo treats as nothing to add.
        if (authInfo == null) {
            return null;
        }
        Bundle infoBundle = new Bundle();
        infoBundle.putString("app_id", authInfo.getAppID() != null ? authInfo.getAppID() : "");
        infoBundle
                .putString("client_id", authInfo.getClientID() != null ? authInfo.getClientID() :
                        "");
        infoBundle.putString("access_token",
                authInfo.getAccessToken() != null ? authInfo.getAccessToken() : "");
        infoBundle.putString("client_secret",
                authInfo.getClientSecret() != null ? authInfo.getClientSecret() : "");
        infoBundle.putString("refresh_token",
                authInfo.getRefreshToken() != null ? authInfo.getRefreshToken() : "");
        infoBundle.putString("open_id", authInfo.getOpenID() != null ? authInfo.getOpenID() : "");
        infoBundle.putString("union_id", authInfo.getUnionID() != null ? authInfo.getUnionID() : "");
        infoBundle.putLong("expire_time", authInfo.getExpiredTime());
        List<String> scopeList = authInfo.getScopeList();
        if (scopeList != null) {
            // Each scope is followed by a space, so [a, b] becomes "a b "; with a null list no
            // scope key is written, and an empty list writes an empty string.
            StringBuffer scopeStr = new StringBuffer();
            for (String scope : scopeList) {
                scopeStr.append(scope).append(' ');
            }
            infoBundle.putString("scope", scopeStr.toString());
        }
        HwIdLog.info(TAG, "getBundleFromInfo: ", true);
        return infoBundle;
    }

    /**
     * Builds the uppercase-keyed reply from the cached login account and user info plus the token
     * fields of the given bundle. If either cached object is null the returned bundle is empty.
     */
    public static Bundle getRetInfoFromBundle(Context context, Bundle bundle) {
        Bundle infoBundle = new Bundle();
        HwAccount account = AccountMemCache.getInstance(context).getLoginAccount();
        UserInfo userInfo = AccountMemCache.getInstance(context).getCurrentUserInfo();
        if (!(account == null || userInfo == null)) {
            infoBundle.putString("USER_ID", account.getUserId());
            // OPEN_ID and ACCESSTOKEN are read without a default, so a missing key stores null,
            // while UNION_ID and SCOPE fall back to an empty string.
            infoBundle.putString("OPEN_ID", bundle.getString("open_id"));
            infoBundle.putString("UNION_ID", bundle.getString("union_id", ""));
            infoBundle.putString("DISPLAY_NAME", account.getDisplayName());
            infoBundle.putString("PHOTO_URL", userInfo.getHeadPictureUrl());
            infoBundle.putString("ACCESSTOKEN", bundle.getString("access_token"));
            infoBundle.putString("STATUS", userInfo.getStatus());
            infoBundle.putString("GENDER", userInfo.getGender());
            infoBundle.putString("SCOPE", bundle.getString("scope", ""));
            infoBundle.putString("SERVICE_COUNTRY_CODE", userInfo.getServiceCountryCode());
            infoBundle.putString("COUNTRY_CODE", account.getIsoCountryCode());
        }
        HwIdLog.info(TAG, "getRetInfoFromBundle success", true);
        return infoBundle;
    }

    /**
     * Checks that every requested scope appears in the space-separated scope string saved in
     * bundle; a null or empty request list returns true as long as the saved string splits into at
     * least one piece. Example: saved "a b " splits to [a, b], so [a] matches and [a, c] does not.
     */
    public static boolean isScopeMatched(Bundle bundle, List<String> scopes) {
        String scopeSaved = bundle.getString("scope", "");
        String[] scopeSavedArr = scopeSaved.split(" ");
        HwIdLog.info(TAG, "scopeSavedArr.length: " + scopeSavedArr.length, true);
        if (scopeSavedArr.length <= 0) {
            HwIdLog.info(TAG, "isScopeMatched false", true);
            return false;
        } else if (scopes == null || scopes.size() == 0) {
            HwIdLog.info(TAG, "scopes == null || scopes.size() == 0", true);
            return true;
        } else {
            List<String> scopeSavedList = Arrays.asList(scopeSavedArr);
            HwIdLog.info(TAG, "scopeSavedList.containsAll(scopes): " + scopeSavedList.containsAll(scopes),
                    true);
            return scopeSavedList.containsAll(scopes);
        }
    }
}
