/*
 * Holds one app's authorization state: app id, granted scopes, client and token credentials, an
 * expiry time, and a map from API uri to Scope. checkPermission turns these into 0 or one of three
 * error codes. Serialization writes the non-transient fields by default, then eight credential
 * strings through AESUtil in a fixed order that readObject reads back in the same order. The cache
 * duration switches between a one-day value and a five-minute value, which mark a normal cache and
 * a verify-failed cache.
 */
package com.huawei.hms.auth.scope.bean;

import android.text.TextUtils;

import com.huawei.hms.support.api.entity.auth.AppAuthInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account.AESUtil;
import app.account.Logger;

public class AppScope implements Serializable {
    private static final String TAG = "AppScope";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; this is also the duration field's starting
     * value.
     */
    private static final long DEFAULT_EXPIRED_TIME = 24 * 1000 * 60 * 60;

    /**
     * 5 × 60 × 1000 = 300,000 ms, five minutes; isVerifyFailedCache tests for this exact value.
     */
    private static final long VERIFY_FAILED_EXPIRED_TIME = 5 * 1000 * 60;

    private static final long serialVersionUID = -7064142756865763627L;

    private String appID;

    /**
     * Transient, like the other credential strings, so default serialization skips these and
     * writeObject writes them through writeV1 instead.
     */
    private transient String certFingerprint;

    private Set<String> authorizedScopes;

    /**
     * Epoch milliseconds: checkPermission returns 6006 when this is below the current time.
     */
    private long expiredTime;

    private transient String clientID;

    private transient String clientSecret;

    private transient String accessToken;

    private transient String refreshToken;

    /**
     * Despite the name, this holds a duration, not a point in time; the methods here set it only
     * to one of the two constants above.
     */
    private long cacheExpiryTimestamp = DEFAULT_EXPIRED_TIME;

    private transient String openID;

    private transient String unionID;

    private transient String venderCode;

    private boolean isH5 = false;

    /**
     * Set when the object is built; deserialization restores the saved value, not the load time.
     */
    private long timestamp = System.currentTimeMillis();

    private String iv;

    /**
     * writeObject forces this to 1, so anything this class writes is read back through readV1.
     */
    public int version = 1;

    private Map<String, Scope> permissionMap;

    public int getVersion() {
        return get(version);
    }

    public String getAppID() {
        return get(appID);
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCertFingerprint() {
        return get(certFingerprint);
    }

    public void setCertFingerprint(String certFingerprint) {
        this.certFingerprint = certFingerprint;
    }

    public long getCacheExpiryTimestamp() {
        return get(cacheExpiryTimestamp);
    }

    public void resetCacheExpiryTimestamp() {
        this.cacheExpiryTimestamp = DEFAULT_EXPIRED_TIME;
    }

    public void changeCacheExpiryTimestamp() {
        this.cacheExpiryTimestamp = VERIFY_FAILED_EXPIRED_TIME;
    }

    public boolean isVerifyFailedCache() {
        return cacheExpiryTimestamp == VERIFY_FAILED_EXPIRED_TIME;
    }

    public boolean isDefaultCache() {
        return cacheExpiryTimestamp == DEFAULT_EXPIRED_TIME;
    }

    public Map<String, Scope> getPermissionMap() {
        return get(permissionMap);
    }

    public void setPermissionMap(Map<String, Scope> permissionMap) {
        this.permissionMap = permissionMap;
    }

    public String getVenderCode() {
        return get(venderCode);
    }

    public void setVenderCode(String venderCode) {
        this.venderCode = venderCode;
    }

    public long getTimestamp() {
        return get(timestamp);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isH5() {
        return isH5;
    }

    public void setH5(boolean h5) {
        isH5 = h5;
    }

    /**
     * Replaces each credential field with the given info's value, nulls included, and leaves
     * venderCode untouched. The scope list is copied into a new set, so duplicates collapse and
     * later changes to the list don't reach here. A null or empty list leaves no granted scopes.
     */
    public void updateAuthInfo(AppAuthInfo authInfo) {
        this.clientID = authInfo.getClientID();
        this.clientSecret = authInfo.getClientSecret();
        this.expiredTime = authInfo.getExpiredTime();
        this.accessToken = authInfo.getAccessToken();
        this.refreshToken = authInfo.getRefreshToken();
        this.openID = authInfo.getOpenID();
        this.unionID = authInfo.getUnionID();
        List<String> scopeList = authInfo.getScopeList();
        if (scopeList != null && scopeList.size() > 0) {
            this.authorizedScopes = new HashSet<>();
            for (String scope : scopeList) {
                this.authorizedScopes.add(scope);
            }
        } else {
            this.authorizedScopes = null;
        }
    }

    /**
     * appID, certFingerprint, permissionMap, timestamp and the H5 flag are kept; the cache
     * duration goes back to one day.
     */
    public void clearAuthInfo() {
        this.clientID = null;
        this.clientSecret = null;
        this.expiredTime = 0L;
        this.accessToken = null;
        this.refreshToken = null;
        this.openID = null;
        this.unionID = null;
        this.venderCode = null;
        if (authorizedScopes != null) {
            authorizedScopes.clear();
        }
        this.authorizedScopes = null;
        this.cacheExpiryTimestamp = DEFAULT_EXPIRED_TIME;
    }

    /**
     * Builds a new AppAuthInfo from the current fields. The scope list is a fresh ArrayList in the
     * set's iteration order, and setScopeList is not called when no scopes are granted.
     */
    public AppAuthInfo getAuthInfo() {
        AppAuthInfo authInfo = new AppAuthInfo();
        authInfo.setAppID(this.appID);
        authInfo.setClientID(this.clientID);
        authInfo.setClientSecret(this.clientSecret);
        authInfo.setExpiredTime(this.expiredTime);
        authInfo.setAccessToken(this.accessToken);
        authInfo.setRefreshToken(this.refreshToken);
        authInfo.setOpenID(this.openID);
        authInfo.setUnionID(this.unionID);
        authInfo.setVenderCode(venderCode);
        if (authorizedScopes != null) {
            List<String> scopes = new ArrayList<>();
            scopes.addAll(authorizedScopes);
            authInfo.setScopeList(scopes);
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "getAuthInfo, info:" + authInfo);
        }
        return authInfo;
    }

    /**
     * Checks run in a fixed order. An unknown uri gives 6004. A default scope gives 0 without
     * checking grants or expiry. An ungranted scope gives 6005, and an expired grant gives 6006;
     * anything else gives 0. Example: granted scope, expiredTime 1000 and current time 2000 yields
     * 6006. permissionMap must be set before this is called.
     */
    public int checkPermission(String uri) {
        Scope scope = permissionMap.get(uri);
        if (scope == null) {
            return 6004;
        }
        if (scope.isDefault()) {
            return 0;
        }
        // Grants are matched by the Scope's own URI, not by the key used to look it up in the map.
        if (authorizedScopes == null || !authorizedScopes.contains(scope.getURI())) {
            return 6005;
        }
        if (expiredTime < System.currentTimeMillis()) {
            return 6006;
        }
        return 0;
    }

    /**
     * version and iv are reset before defaultWriteObject, so the default fields carry them. The
     * eight strings follow in the exact order readObject reads them.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        version = 1;
        iv = "";
        out.defaultWriteObject();
        writeV1(out, certFingerprint);
        writeV1(out, accessToken);
        writeV1(out, refreshToken);
        writeV1(out, clientID);
        writeV1(out, clientSecret);
        writeV1(out, openID);
        writeV1(out, unionID);
        writeV1(out, venderCode);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // version comes from the default fields just read: 1 selects readV1 with base64
        // decryption, and any other value selects read with the stored iv.
        if (version == 1) {
            certFingerprint = readV1(in);
            accessToken = readV1(in);
            refreshToken = readV1(in);
            clientID = readV1(in);
            clientSecret = readV1(in);
            openID = readV1(in);
            unionID = readV1(in);
            venderCode = readV1(in);
        } else {
            certFingerprint = read(in);
            accessToken = read(in);
            refreshToken = read(in);
            clientID = read(in);
            clientSecret = read(in);
            openID = read(in);
            unionID = read(in);
            venderCode = read(in);
        }
    }

    /**
     * Empty stored data gives an empty string, but any failure, caught as Throwable, gives null,
     * unlike readV1.
     */
    private String read(ObjectInputStream in) {
        try {
            String data = (String) in.readObject();
            if (!TextUtils.isEmpty(data)) {
                return AESUtil.decrypt(data, iv);
            } else {
                return "";
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "readObject error", e);
            return null;
        }
    }

    /**
     * Null and empty are both written as ""; an encryption failure is logged, not thrown, and
     * written as "" too, so the later fields keep their places.
     */
    private static void writeV1(ObjectOutputStream out, String object) throws IOException {
        try {
            if (TextUtils.isEmpty(object)) {
                out.writeObject("");
            } else {
                out.writeObject(AESUtil.encrypt(object));
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "readObject error", e);
            out.writeObject("");
        }
    }

    /**
     * Empty stored data and any exception both give an empty string, so a bad entry leaves the
     * field empty rather than null.
     */
    private static String readV1(ObjectInputStream in) {
        try {
            String data = (String) in.readObject();
            if (!TextUtils.isEmpty(data)) {
                return AESUtil.decryptBase64(data);
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "readObject error", e);
            return "";
        }
    }

    private static <T> T get(T obj) {
        return obj;
    }

    public enum Result {
        OK, NO_PERMISSION, NOT_AUTHORIZED, EXPIRED;
    }
}
