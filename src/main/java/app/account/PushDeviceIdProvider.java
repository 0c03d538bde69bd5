/*
 * getDeviceId runs the inherited resolveDeviceId on the app context with the hooks below: all
 * three sources null and all three flags set.
 */
package app.account;

import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;

/**
 * The device id sent with a push token request: no id source of its own, so the provider falls
 * back to the device's UDID, IMEI or serial number (flags 4, 2 and 1), a bare serial number hashed.
 */
public class PushDeviceIdProvider extends DeviceIdProvider {

    public String getDeviceId() {
        return resolveDeviceId(CoreApplication.getAppContext()).getValue();
    }

    @Override
    public String getUdidSource() {
        return null;
    }

    @Override
    public String getImeiSource() {
        return null;
    }

    @Override
    public int getSourceFlags() {
        // 4 | 2 | 1 = 7, so all three flags are set at once.
        return 4 | 2 | 1;
    }

    @Override
    public String getSnSource() {
        return null;
    }

    @Override
    public String transform(String input) {
        // Null or empty input gives an empty string rather than a digest of nothing.
        return TextUtils.isEmpty(input) ? "" : DigestUtil.digest(input, "SHA-256");
    }
}
