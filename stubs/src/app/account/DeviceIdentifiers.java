/*
 * Stand-in for the host device's identifiers (vendor UDID, IMEI, serial number). This host has no
 * vendor UDID and no telephony, so those are empty; the uid is the process's Android uid and the
 * serial what Build gives. The GRS area's fuller stand-in replaces this one.
 */
package app.account;

import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class DeviceIdentifiers {
    private DeviceIdentifiers() {
    }

    public static String getUid() {
        return String.valueOf(Process.myUid());
    }

    public static String getUdid() {
        return "";
    }

    public static String getImei(Context context) {
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber(Context context) {
        return Build.SERIAL;
    }
}
