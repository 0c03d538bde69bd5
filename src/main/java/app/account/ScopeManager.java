/*
 * Answers authorization questions for an app ID from a single ScopeCache. It goes to the open
 * gateway through ScopeFetcher when the cached AppScope is missing or expired.
 * checkCertFingerprint chains these steps: it gets the caller's signature hash and makes sure
 * scopes are loaded. It then matches the hash against the scope's ';'-separated fingerprints and
 * adjusts the cache expiry on success or failure. Methods return int status codes, with 0 meaning
 * success in the paths shown.
 */
package app.account;

import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;

public final class ScopeManager {
    private static ScopeManager instance = new ScopeManager();
    private final ScopeCache scopeCache;

    private ScopeManager() {
        this.scopeCache = new ScopeCache();
    }

    public static ScopeManager getInstance() {
        return instance;
    }

    public ScopeCache getScopeCache() {
        return this.scopeCache;
    }

    /**
     * Returns 0 straight away when a fresh scope is cached, and otherwise returns the gateway
     * call's result. The fetched scope itself is not returned, so callers read it from the cache
     * afterwards.
     */
    public int getScopes(String appID, boolean refresh) {
        Logger.debug("ScopeManager", "Get scopes and access the gateway when needed, appID: " + appID);
        int result = 0;
        AppScope cachedScope = this.scopeCache.getCachedScope(appID);
        if (cachedScope == null || ScopeCache.isExpired(cachedScope)) {
            result = ScopeFetcher.invokeOpenGW(appID, refresh);
        }
        return result;
    }

    public int checkCertFingerprint(String appID, String packageName) {
        Logger.debug("ScopeManager", "checkCertFingerprint, appID:" + appID);
        // Defaults to 907135001. That value is returned when the signature is empty, and also when
        // scopes load with 0 but the cache still has no entry for appID.
        int ret = 907135001;
        String signature = PackageUtils.getSignatureHash(CoreApplication.getAppContext(), packageName);
        if (TextUtils.isEmpty(signature)) {
            Logger.debug("ScopeManager", "Failed to get signature of app " + packageName);
            ErrorReporter.getInstance().report(907135001, appID, 10005, "ScopeManager", "Failed to get signature of app " + packageName);
        } else {
            int scopesResult = getScopes(appID, false);
            if (scopesResult != 0) {
                Logger.error("ScopeManager", "Failed to get scopes, errorCode: " + scopesResult);
                ret = scopesResult;
            } else {
                AppScope cachedScope = this.scopeCache.getCachedScope(appID);
                if (cachedScope != null) {
                    ret = verifyCertFingerprint(cachedScope, signature);
                }
            }
        }
        return ret;
    }

    public int updateAuthorization(AppAuthInfo authInfo) {
        Logger.debug("ScopeManager", "updateAuthorization, info:" + authInfo);
        return this.scopeCache.updateAppScope(authInfo);
    }

    public int clearAuthorization(ClearAuthRequ clearAuthRequ) {
        Logger.debug("ScopeManager", "clearAuthorization, info:" + clearAuthRequ);
        return this.scopeCache.clearAuthorization(clearAuthRequ);
    }

    /**
     * Unlike getScopes, this does not fetch when nothing is cached and returns 6002 instead. It
     * also returns 6002 when an expired scope was refreshed and then vanished from the cache. A
     * failing refresh is otherwise ignored, and the old entry is used if it is still cached.
     */
    public int checkPermission(String appID, String permission) {
        Logger.debug("ScopeManager", "checkPermission, appID:" + appID + ", permission:" + permission);
        AppScope cachedScope = this.scopeCache.getCachedScope(appID);
        if (cachedScope == null) {
            return 6002;
        }
        int result;
        if (ScopeCache.isExpired(cachedScope)) {
            ScopeFetcher.invokeOpenGW(cachedScope.getAppID(), false);
            cachedScope = this.scopeCache.getCachedScope(cachedScope.getAppID());
            if (cachedScope == null) {
                return 6002;
            }
        }
        result = cachedScope.checkPermission(permission);
        return result;
    }

    public AppScope getAppAuthInfo(AuthRequ authRequ) {
        Logger.debug("ScopeManager", "getAppAuthInfo, appID:" + authRequ.getAppID());
        return this.scopeCache.getCachedScope(authRequ.getAppID());
    }

    private int verifyCertFingerprint(AppScope appScope, String signature) {
        if (!TextUtils.isEmpty(appScope.getCertFingerprint())) {
            // Fingerprints are split on ';' and compared exactly with equals, so any difference in
            // case or spacing fails. For example, "AA;BB" matches the signature "BB". An empty
            // fingerprint field goes straight to the failure path.
            for (String certFingerprint : appScope.getCertFingerprint().split(";")) {
                if (signature.equals(certFingerprint)) {
                    resetCacheExpiry(appScope);
                    return 0;
                }
            }
        }
        refreshCacheExpiry(appScope);
        // On a mismatch the scope's expiry is changed and 6003 is returned.
        return 6003;
    }

    private void refreshCacheExpiry(AppScope appScope) {
        // Skipping scopes already flagged as a verify-failed cache stops repeated failures from
        // rewriting and saving the scope each time.
        if (!appScope.isVerifyFailedCache()) {
            Logger.info("ScopeManager", "changeCacheExpiryTimestamp");
            appScope.changeCacheExpiryTimestamp();
            this.scopeCache.saveScope(appScope);
        }
    }

    private void resetCacheExpiry(AppScope appScope) {
        // A successful match only resets and saves when the scope is not already the default
        // cache, which avoids a write on every match.
        if (!appScope.isDefaultCache()) {
            Logger.info("ScopeManager", "resetCacheExpiryTimestamp");
            appScope.resetCacheExpiryTimestamp();
            this.scopeCache.saveScope(appScope);
        }
    }
}
