/*
 * Reads the device type and data source stored in the TrsConfig.PREFS shared preferences. Every
 * getInstance call builds a new reader over the application context, so values written under
 * deviceType and dataSource are seen at the next read.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the device is under GDPR (2) or not (1), and the data source, as the push route (TRS)
 * answered. Before any answer: not GDPR, source 0.
 */
public final class DeviceTypeInfo {
    private final SharedPreferences prefs;

    private DeviceTypeInfo(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(TrsConfig.PREFS, Context.MODE_PRIVATE);
    }

    public static DeviceTypeInfo getInstance(Context context) {
        return new DeviceTypeInfo(context);
    }

    public int getDeviceType() {
        return prefs.getInt("deviceType", 1);
    }

    public int getDataSource() {
        return prefs.getInt("dataSource", 0);
    }
}
