/*
 * Keeps app scope records in two levels: an in-memory map keyed by app ID, backed by one file per
 * app under the app's cache directory. Reads check memory first, then the scopecachev2 directory,
 * then the older scopecache directory, and copy any file hit into memory. Writes go to memory and
 * to scopecachev2, and delete the older-format file for the same app. When no fresh record exists,
 * getAppScope starts a network fetch that calls back into updateScope on success before the cache
 * is read again.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.auth.scope.bean.Scope;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class ScopeCache {

    /**
     * Every read and write of this map happens while holding this object's monitor, either in a
     * synchronized helper or inside a synchronized method.
     */
    private Map<String, AppScope> scopeMap = new HashMap<String, AppScope>();

    ScopeCache() {
    }

    // 获取AppScope,可能从网络获取到
    public AppScope getAppScope(String appId,boolean isH5) {
        Logger.debug("ScopeCache", "onConnected, appID:" + appId);
        // 先从缓存中取
        AppScope scope = getCachedScope(appId);

        // 没取到或已过期，就远程去取
        if (!(scope != null && !isExpired(scope))) {
            // Runs the request synchronously on this thread. On success it stores the result
            // through updateScope, which is why the second read sees it; the return code is
            // ignored here.
            ScopeFetcher.invokeOpenGW(appId, isH5);
            // 再次从缓存中取
            scope = getCachedScope(appId);
        }

        // If the fetch failed, this can still be the expired record held in memory, or null when
        // nothing was ever cached.
        return scope;
    }

    public void saveScope(AppScope scope) {
        if (scope != null) {
            // 保存到内存缓存
            putScope(scope.getAppID(), scope);
            // 并保存到文件系统
            writeToFile(scope);
        }
    }

    /**
     * A negative interval means the clock is behind the saved timestamp, and it also counts as
     * expired. Example: a record saved 1000 ms ago with a 600000 ms expiry gives interval 1000,
     * not expired; one saved 600000 ms ago gives an interval equal to the expiry, so it is
     * expired.
     */
    public static boolean isExpired(AppScope appScope) {
        long interval = System.currentTimeMillis() - appScope.getTimestamp();
        long cacheExpiryTimestamp = appScope.getCacheExpiryTimestamp();
        if ((interval >= cacheExpiryTimestamp) || (interval < 0)) {
            Logger.info("ScopeCache", "isExpired, appID: " + appScope.getAppID()
                    + ", cacheExpiryTimestamp: " + cacheExpiryTimestamp
                    + ", interval: " + interval);
            return true;
        }

        return false;
    }

    public AppScope getCachedScope(String appId) {
        // 先读内存，没有再读文件系统
        AppScope scope = loadFromMemory(appId);
        if (scope == null) {
            scope = loadFromFile(appId);
            if (scope != null) {
                Logger.debug("ScopeCache", "getAppScope, loadFromFile succ, appID:" + appId);
                // 更新到内存
                putScope(appId, scope);
            }
        }

        return scope;
    }

    private synchronized void putScope(String appId, AppScope appScope) {
        if (appScope != null) {
            scopeMap.put(appId, appScope);
        }
    }

    private synchronized AppScope loadFromMemory(String appId) {
        Logger.debug("ScopeCache", "loadFromCache, appID:" + appId);
        return this.scopeMap.get(appId);
    }

    private AppScope loadFromFile(String appId) {
        Logger.debug("ScopeCache", "loadFromFile, appID:" + appId);
        AppScope appScope = null;
        try {
            final String fileName = findCacheFile(appId);
            if (fileName == null) {
                return null;
            }
            final ScopeFileStore<AppScope> fileStore = new ScopeFileStore<AppScope>(fileName);
            appScope = fileStore.read();
            if (appScope == null) {
                return null;
            }
            // A native (non-H5) record without a certificate fingerprint is treated as if no file
            // existed, so getAppScope will fetch again.
            if (!appScope.isH5() && TextUtils.isEmpty(appScope.getCertFingerprint())) {
                return null;
            }

        } catch (Exception e) {
            // On an exception, the value read so far is returned; it is null when the read itself
            // failed.
            Logger.errorWithThrowable("ScopeCache", "loadFromFile error", e);
        }
        return appScope;
    }

    private String findCacheFile(final String appId) {
        // The v2 directory wins when both files exist, and a null path counts as missing.
        String fileName = getCacheFilePath(appId, "scopecachev2");
        if (fileName == null || !new File(fileName).exists()) {
            fileName = getCacheFilePath(appId, "scopecache");
            if (fileName == null || !new File(fileName).exists()) {
                Logger.debug("ScopeCache", "loadFromFile, no cache file, appID:" + appId);
                return null;
            }
        }
        return fileName;
    }

    private void clearAuthFiles(String path) {

        String cacheDir = getCacheDir(CoreApplication.getAppContext(), path);
        if (cacheDir == null) {
            return;
        }

        final File fileDir = new File(cacheDir);
        final File[] files = fileDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            clearAuthFile(file);
        }
    }

    /**
     * Reads the record, clears it and rewrites it in place. Failures are logged and swallowed so
     * the caller's loop goes on to the next file.
     */
    private static void clearAuthFile(File file) {
        try {
            final ScopeFileStore<AppScope> fileStore = new ScopeFileStore<AppScope>(file.getPath());
            final AppScope appScope = fileStore.read();
            if (appScope != null) {
                appScope.clearAuthInfo();
                fileStore.write(appScope);
            }
        } catch (Exception e) {
            Logger.warn("ScopeCache", "clearAuthorization Exception: " + e.getMessage());
        }
    }

    /**
     * An existing in-memory record is updated in place with a fresh timestamp and a reset expiry;
     * a new record is built without setting those here. This holds the monitor, and saveScope
     * re-enters it through putScope, which Java's reentrant locks allow.
     */
    synchronized void updateScope(String appID, String certFp, Map<String, Scope> map,
            String venderCode, boolean isH5) {
        AppScope scope = scopeMap.get(appID);
        if (scope != null) {
            scope.setCertFingerprint(certFp);
            scope.setPermissionMap(map);
            scope.setVenderCode(venderCode);
            scope.setTimestamp(System.currentTimeMillis());
            scope.resetCacheExpiryTimestamp();
        } else {
            scope = new AppScope();
            scope.setAppID(appID);
            scope.setPermissionMap(map);
            scope.setCertFingerprint(certFp);
            scope.setVenderCode(venderCode);
        }
        scope.setH5(isH5);
        this.saveScope(scope);
    }

    private void writeToFile(AppScope scope) {
        final String appId = scope.getAppID();
        try {
            String fullName = getCacheFilePath(appId, "scopecache");

            if (!TextUtils.isEmpty(fullName)) {
                File file = new File(fullName);
                // Deleting the old-format file stops findCacheFile from falling back to it once
                // the v2 file exists. A failed delete is only logged, and the v2 write still goes
                // ahead.
                if (file.exists() && !file.delete()) {
                    Logger.error("ScopeCache", "writeToFile file delete error." + appId);
                }
            }

            final String fileName = getCacheFilePath(appId, "scopecachev2");
            if (fileName != null) {
                final ScopeFileStore<AppScope> fileStore = new ScopeFileStore<AppScope>(fileName);
                fileStore.write(scope);
            }
        } catch (Exception e) {
            final String errorMsg = "writeToFile error, appID:" + appId;
            Logger.errorWithThrowable("ScopeCache", errorMsg, e);
        }
    }

    /**
     * If UTF-8 were unavailable, the decimal hash code of the string would serve as the name
     * instead.
     */
    private static String encodeFileName(final String fileName) {
        try {
            return fileName == null ? null : Base64Codec.encode(fileName.getBytes("UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            return String.valueOf(fileName.hashCode());
        }
    }

    /**
     * Returns the cache directory plus the encoded app ID. An empty or null ID, or an empty
     * encoding, comes back unchanged rather than as a path.
     */
    private String getCacheFilePath(String fileName, String dirName) {
        if (!TextUtils.isEmpty(fileName)) {
            String newFileName = encodeFileName(fileName);
            Logger.debug("ScopeCache", "getCacheFilePath, newFileName:" + newFileName + ", oldFileName:"
                    + fileName);
            if (!TextUtils.isEmpty(newFileName)) {
                fileName = getCacheDir(CoreApplication.getAppContext(), dirName) + newFileName;
            }
        }

        return fileName;
    }

    /**
     * Builds cacheDir/dirPath/ and creates it if absent. A failed mkdir is only logged, and the
     * path is still returned with a trailing separator so a file name can be appended directly.
     * Returns null only when the context has no cache directory.
     */
    private static String getCacheDir(Context context, String dirPath) {
        String strDir;
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            strDir = null;
        } else {
            final File fileDir =
                    new File(cacheDir.getPath() + File.separator + dirPath + File.separator);
            if (!fileDir.exists() && !fileDir.mkdir()) {
                Logger.error("ScopeCache", "getCacheDir, mkdir " + dirPath + " failed!");
            }

            strDir = fileDir.getAbsolutePath() + File.separator;
        }

        return strDir;
    }

    /**
     * Returns 6002 when no record exists in memory or on disk, and 0 otherwise. The record updated
     * is the same object held in the map, so memory and the rewritten file match.
     */
    public synchronized int updateAppScope(AppAuthInfo appAuthInfo) {

        Logger.debug("ScopeCache", "updateAppScope, appID:" + appAuthInfo.getAppID());
        AppScope appScope = getCachedScope(appAuthInfo.getAppID());

        if (appScope == null) {
            return 6002;
        }

        appScope.updateAuthInfo(appAuthInfo);
        writeToFile(appScope);

        return 0;
    }

    public synchronized int clearAuthorization(ClearAuthRequ clearAuthRequ) {

        Logger.debug("ScopeCache", "clearAuthorization, appID:" + clearAuthRequ.getAppID());
        // Type 0 clears one app's record. Any other type rewrites every file in both directories
        // and clears all in-memory records.
        if (clearAuthRequ.getType() == 0) {
            final AppScope appScope = getCachedScope(clearAuthRequ.getAppID());
            if (appScope == null) {
                return 6002;
            }
            appScope.clearAuthInfo();
            writeToFile(appScope);
        } else {
            clearAuthFiles("scopecache");
            clearAuthFiles("scopecachev2");
            for (AppScope appScope : scopeMap.values()) {
                appScope.clearAuthInfo();
            }
        }
        return 0;
    }
}
