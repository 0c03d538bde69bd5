/*
 * Picks one device identifier and its type by trying sources in a fixed order. Subclasses supply
 * three preferred source strings, a bit mask and a transform. resolveDeviceId tries the UDID, IMEI
 * and SN sources first, then falls back to one of two flag-driven paths, chosen by whether a uid
 * is stored. The fallback readers cache each identifier in the shared config store and fetch from
 * DeviceIdentifiers only while the cached value is empty.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

public abstract class DeviceIdProvider {

    /**
     * This fills a missing uid in the config store before answering. The result tells whether a
     * uid is present afterwards, and it decides both the SN branch and which fallback path runs.
     */
    private boolean ensureUidSet() {
        ConfigStore store = ConfigManager.getInstance().getConfigStore();
        if (TextUtils.isEmpty(store.getUid())) {
            store.setUid(DeviceIdentifiers.getUid());
        }
        return !TextUtils.isEmpty(store.getUid());
    }

    /**
     * Used when no uid is stored. Bits 4 and 1 together give a UDID built from the transformed SN,
     * even if the SN is empty. Bit 1 alone gives the SN only when it is non-empty. Bit 2 gives the
     * IMEI even when it is empty. Example: flags 3 with no SN falls through to the IMEI.
     */
    private DeviceIdResult resolveDeviceIdByFlags(int flags, Context context) {
        String id = "";
        if ((flags & 4) != 0 && (flags & 1) != 0) {
            return new DeviceIdResult(DeviceIdType.UDID, transform(readSn(context)));
        }
        if ((flags & 1) != 0) {
            id = readSn(context);
            if (!TextUtils.isEmpty(id)) {
                return new DeviceIdResult(DeviceIdType.SN, id);
            }
        }
        if ((flags & 2) != 0) {
            id = readImei(context);
            return new DeviceIdResult(DeviceIdType.IMEI, id);
        }
        return new DeviceIdResult(DeviceIdType.EMPTY, id);
    }

    /**
     * Used when a uid is stored. Any non-zero mask first tries the cached UDID, then a non-empty
     * IMEI under bit 2, then the SN under bit 1 even if it is empty. Example: mask 4 with no UDID
     * ends as EMPTY.
     */
    private DeviceIdResult resolveDeviceIdByMask(int flags, Context context) {
        String id = "";
        if (flags != 0) {
            id = readUdid();
            if (!TextUtils.isEmpty(id)) {
                return new DeviceIdResult(DeviceIdType.UDID, id);
            }
        }
        if ((flags & 2) != 0) {
            id = readImei(context);
            if (!TextUtils.isEmpty(id)) {
                return new DeviceIdResult(DeviceIdType.IMEI, id);
            }
        }
        if ((flags & 1) != 0) {
            return new DeviceIdResult(DeviceIdType.SN, readSn(context));
        }
        // The EMPTY result carries the last lookup that came back empty, or the initial "" if no
        // lookup ran.
        return new DeviceIdResult(DeviceIdType.EMPTY, id);
    }

    private String readUdid() {
        ConfigStore store = ConfigManager.getInstance().getConfigStore();
        // A fetched value is stored even if it is empty, so an empty fetch is simply retried on
        // the next call.
        if (TextUtils.isEmpty(store.getCachedUdid())) {
            store.setCachedUdid(DeviceIdentifiers.getUdid());
        }
        return store.getCachedUdid();
    }

    private String readImei(Context context) {
        ConfigStore store = ConfigManager.getInstance().getConfigStore();
        if (TextUtils.isEmpty(store.getCachedImei())) {
            store.setCachedImei(DeviceIdentifiers.getImei(context));
        }
        return store.getCachedImei();
    }

    private String readSn(Context context) {
        ConfigStore store = ConfigManager.getInstance().getConfigStore();
        if (TextUtils.isEmpty(store.getCachedSn())) {
            store.setCachedSn(DeviceIdentifiers.getSerialNumber(context));
        }
        return store.getCachedSn();
    }

    public DeviceIdResult resolveDeviceId(Context context) {
        DeviceIdResult result;
        String src = getUdidSource();
        if (!TextUtils.isEmpty(src)) {
            return new DeviceIdResult(DeviceIdType.UDID, src);
        }
        src = getImeiSource();
        if (!TextUtils.isEmpty(src)) {
            return new DeviceIdResult(DeviceIdType.IMEI, src);
        }
        // The uid check runs only after both preferred sources came back empty, so a UDID or IMEI
        // source returns without touching the store.
        boolean hasUid = ensureUidSet();
        src = getSnSource();
        if (!TextUtils.isEmpty(src)) {
            // Without a uid the SN is not returned raw; it is passed through transform and
            // reported as a UDID.
            if (hasUid) {
                result = new DeviceIdResult(DeviceIdType.SN, src);
            } else {
                result = new DeviceIdResult(DeviceIdType.UDID, transform(src));
            }
            return result;
        }
        if (hasUid) {
            return resolveDeviceIdByMask(getSourceFlags(), context);
        }
        return resolveDeviceIdByFlags(getSourceFlags(), context);
    }

    public abstract String getUdidSource();

    public abstract String getImeiSource();

    public abstract int getSourceFlags();

    public abstract String getSnSource();

    public abstract String transform(String input);
}
