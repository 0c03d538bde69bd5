/*
 * Each call to getInstance returns a new wrapper over the same "push_trs" preferences. save writes
 * all four values in one edit. isValid requires both aid and serverUrl to be non-empty before
 * PushService will connect. deviceType and dataSource are written here but not read by this class.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The push route (TRS) answer: the agent id and the push token server's address, plus the device
 * type and data source that DeviceTypeInfo reads. Kept in preferences by TrsQuery.
 */
public final class TrsConfig {
    /**
     * Package-visible so other classes in this package can open the same preferences file.
     */
    static final String PREFS = "push_trs";

    private final SharedPreferences prefs;

    private TrsConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static TrsConfig getInstance(Context context) {
        return new TrsConfig(context);
    }

    public boolean isValid() {
        // A missing key reads as "", so a config that was never saved is not valid.
        return !TextUtils.isEmpty(getAid()) && !TextUtils.isEmpty(getServerUrl());
    }

    public String getAid() {
        return prefs.getString("aid", "");
    }

    public String getServerUrl() {
        return prefs.getString("serverUrl", "");
    }

    /**
     * Package-private: only code in this package, such as TrsQuery, stores a route. The single
     * apply writes all four keys together.
     */
    void save(String aid, String serverUrl, int deviceType, int dataSource) {
        prefs.edit().putString("aid", aid).putString("serverUrl", serverUrl)
                .putInt("deviceType", deviceType).putInt("dataSource", dataSource).apply();
    }
}
