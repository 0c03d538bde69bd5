/*
 * Keeps process-lifetime values for the route and device-id code behind one monitor. Every
 * accessor that touches a field is synchronized, so writes from one thread are seen by reads on
 * another. The UDID and serial number are read lazily from DeviceIdentifiers on first request and
 * kept; the cached* setters let callers preload or replace those values. The other fields start
 * from fixed defaults, such as 20000 for both timeouts, first run true and empty strings.
 */
package app.account;

import android.text.TextUtils;

/**
 * Values the route and device-id code keeps for the life of the process: device ids read once,
 * the app identity, the user's uid and a few settings. Nothing is written to disk.
 */
public class ConfigStore {
    private String storedToken = "";
    private String imei = "";
    private String uid = "";
    private boolean snEnabled;
    private String regCountry = "";
    private boolean firstRun = true;
    private boolean debugEnabled;
    private String appKey = "";
    private int connectTimeout = 20000;
    private int readTimeout = 20000;
    private String appName = "";
    private String appSecret = "";
    private String cachedUdid = "";
    private String cachedImei = "";
    private String cachedSn = "";

    public synchronized void setStoredToken(String storedToken) {
        this.storedToken = storedToken;
    }

    /** The device's UDID, read once as DeviceIdProvider reads it. */
    public synchronized String getUdid() {
        // An empty result is not kept, so each call asks DeviceIdentifiers again until a non-empty
        // UDID comes back. A value stored through setCachedUdid is returned without any read.
        if (TextUtils.isEmpty(cachedUdid)) {
            cachedUdid = DeviceIdentifiers.getUdid();
        }
        return cachedUdid;
    }

    /** The device's serial number, read once as DeviceIdProvider reads it. */
    public synchronized String getSn() {
        if (TextUtils.isEmpty(cachedSn)) {
            // Needs GrsContextHolder's context. As with the UDID, an empty serial number makes the
            // next call read again.
            cachedSn = DeviceIdentifiers.getSerialNumber(GrsContextHolder.getInstance().getContext());
        }
        return cachedSn;
    }

    public synchronized String getImei() {
        return imei;
    }

    public synchronized void setImei(String imei) {
        this.imei = imei;
    }

    public synchronized String getSerialNumber() {
        // Returns the same value as getSn, including its lazy read.
        return getSn();
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Does the same as setUid.
     */
    public synchronized void updateUid(String uid) {
        this.uid = uid;
    }

    public synchronized void setSnEnabled(boolean snEnabled) {
        this.snEnabled = snEnabled;
    }

    public synchronized String getRegCountry() {
        return regCountry;
    }

    public synchronized boolean isFirstRun() {
        return firstRun;
    }

    /**
     * Not synchronized: it reads SdkInfo.romVersion directly rather than a field of this store.
     */
    public String getRomVersion() {
        return SdkInfo.romVersion;
    }

    public synchronized boolean isDebugEnabled() {
        return debugEnabled;
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized int getConnectTimeout() {
        return connectTimeout;
    }

    public synchronized int getReadTimeout() {
        return readTimeout;
    }

    public synchronized String getAppName() {
        return appName;
    }

    public synchronized void setAppName(String appName) {
        this.appName = appName;
    }

    public synchronized String getAppSecret() {
        return appSecret;
    }

    public synchronized void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public synchronized String getCachedUdid() {
        return cachedUdid;
    }

    public synchronized void setCachedUdid(String cachedUdid) {
        this.cachedUdid = cachedUdid;
    }

    public synchronized String getCachedImei() {
        return cachedImei;
    }

    public synchronized void setCachedImei(String cachedImei) {
        this.cachedImei = cachedImei;
    }

    public synchronized String getCachedSn() {
        return cachedSn;
    }

    public synchronized void setCachedSn(String cachedSn) {
        this.cachedSn = cachedSn;
    }
}
