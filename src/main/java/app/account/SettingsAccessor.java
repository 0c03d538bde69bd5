/*
 * Static pass-throughs to the config store held by ConfigManager, plus the set of service names
 * ConfigManager knows. Each call looks the store up again, so no state is held here between calls.
 */
package app.account;

import java.util.Set;

public abstract class SettingsAccessor {

    public static Set<String> getServiceNames() {
        return ConfigManager.getInstance().getServiceNames();
    }

    public static void setStoredToken(String token) {
        ConfigManager.getInstance().getConfigStore().setStoredToken(token);
    }

    /**
     * This reads through getUdid, not the getCachedUdid getter whose value DeviceIdProvider fills.
     */
    public static String getUdid() {
        return ConfigManager.getInstance().getConfigStore().getUdid();
    }

    /**
     * When disabled, the store is not read at all and "" is returned.
     */
    public static String getSnIfEnabled(boolean enabled) {
        if (enabled) {
            return ConfigManager.getInstance().getConfigStore().getSn();
        }
        return "";
    }

    public static String getImei() {
        return ConfigManager.getInstance().getConfigStore().getImei();
    }

    public static String getSerialNumber() {
        return ConfigManager.getInstance().getConfigStore().getSerialNumber();
    }

    public static void setImei(String value) {
        ConfigManager.getInstance().getConfigStore().setImei(value);
    }

    public static String getUid() {
        return ConfigManager.getInstance().getConfigStore().getUid();
    }

    /**
     * This goes through updateUid rather than setUid, which is the setter DeviceIdProvider uses
     * when it fills a missing uid.
     */
    public static void setUid(String value) {
        ConfigManager.getInstance().getConfigStore().updateUid(value);
    }

    public static void setSnEnabled(boolean enabled) {
        ConfigManager.getInstance().getConfigStore().setSnEnabled(enabled);
    }

    public static String getRegCountry() {
        return ConfigManager.getInstance().getConfigStore().getRegCountry();
    }

    public static boolean isFirstRun() {
        return ConfigManager.getInstance().getConfigStore().isFirstRun();
    }

    public static String getRomVersion() {
        return ConfigManager.getInstance().getConfigStore().getRomVersion();
    }

    public static boolean isDebugEnabled() {
        return ConfigManager.getInstance().getConfigStore().isDebugEnabled();
    }

    public static String getAppKey() {
        return ConfigManager.getInstance().getConfigStore().getAppKey();
    }

    public static int getConnectTimeout() {
        return ConfigManager.getInstance().getConfigStore().getConnectTimeout();
    }

    public static int getReadTimeout() {
        return ConfigManager.getInstance().getConfigStore().getReadTimeout();
    }
}
