/*
 * Collects the device facts the account server asks for: an id with its type, a product name, the
 * SIM operator's PLMN, an alias name and a model. The id is ANDROID_ID when the platform has one;
 * otherwise it is a random id generated once and kept in preferences. getDeviceType compares a
 * given id with ANDROID_ID to tell the two kinds apart, so it must be passed the id that
 * getDeviceId returned.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * This device's id and id type for the account server.
 */
public final class LocalDeviceInfo {
    /** Device type of an id that is the platform's ANDROID_ID. */
    private static final String TYPE_ANDROID_ID = "9";
    /** Device type of an id this app generated and keeps. */
    private static final String TYPE_UUID = "6";

    private LocalDeviceInfo() {
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The ANDROID_ID, or when there is none, a random id made once and kept. */
    public static String getDeviceId(Context context) {
        String id = androidId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id lives in its own preferences file, so later calls return the same value
        // until app data is cleared.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("hwid_device_id", 0);
        id = prefs.getString("uuid", "");
        if (TextUtils.isEmpty(id)) {
            // Dropping the dashes leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is saved before it is returned.
            prefs.edit().putString("uuid", id).commit();
        }
        return id;
    }

    /** The account's device UUID as saved at login (AccountMemCache.saveUuid), or "". */
    public static String getUuid(Context context) {
        return AccountInfoPreferences.getInstance(context).getString("UUID", "");
    }

    /** The device's product name, as the account server lists it with the device. */
    public static String getDeviceProperty(Context context) {
        return Build.PRODUCT;
    }

    /** The PLMN (MCC+MNC) of the SIM operator, or "" without one; the slot is not told apart. */
    public static String getPlmn(Context context, int slot) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getSimOperator() == null ? "" : telephony.getSimOperator();
    }

    public static String getDeviceType(Context context, String deviceId) {
        // A null id, or one that differs from the current ANDROID_ID, counts as the generated
        // kind.
        return deviceId != null && deviceId.equals(androidId(context)) ? TYPE_ANDROID_ID : TYPE_UUID;
    }

    /** The name the user gave this device, else its model. */
    public static String getDeviceAliasName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    /** The device model. */
    public static String getTerminalType() {
        return Build.MODEL;
    }
}
