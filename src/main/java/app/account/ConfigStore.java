package app.account;

/**
 * The device ids read once and kept in memory. Only what DeviceIdProvider uses; the GRS area's
 * fuller ConfigStore replaces this one.
 */
public class ConfigStore {
    private String uid;
    private String cachedUdid;
    private String cachedImei;
    private String cachedSn;

    public synchronized String getUid() {
        return uid;
    }

    public synchronized void setUid(String uid) {
        this.uid = uid;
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
