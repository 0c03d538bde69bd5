/*
 * Stand-in for the host device's identifiers (vendor UDID, IMEI, serial number, the device's app
 * identity). This host has no vendor UDID and no telephony: those are empty; the uid is the
 * process's Android uid and the serial what Build gives.
 */
package app.account;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Pair;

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

    /**
     * The app's name on this host and no secret.
     */
    public static Pair<String, String> getAppIdentity(Context context) {
        return new Pair<>(context == null ? "" : context.getPackageName(), "");
    }
}
