/*
 * Static yes/no checks that each compare a value to fixed codes or delegate to another helper;
 * isEnabledFor combines the device-value check, the type check and the country-list setting into
 * one answer.
 */
package app.account;

import android.text.TextUtils;

public class DeviceChecks {
    public static boolean isChinaRegion() {
        return RegionUtils.isChinaRegion();
    }

    public static boolean hasDeviceValue() {
        return !TextUtils.isEmpty(DeviceUtils.getRomRegion());
    }

    public static boolean isChineseSite(int siteId) {
        return 1 == siteId;
    }

    public static boolean isTypeSeven(int type) {
        return 7 == type;
    }

    public static boolean isFirstGroupCode(String code) {
        return "7".equals(code) || "4".equals(code) || "22".equals(code);
    }

    public static boolean isSecondGroupCode(String code) {
        return "24".equals(code) || "27".equals(code) || "25".equals(code);
    }

    public static boolean isEnabledFor(int type) {
        // True only when getRomRegion is null or empty, type is not 7, and the country list is
        // enabled; the && order means the SiteCountryManager singleton is asked only after the
        // first two checks pass.
        return !hasDeviceValue() && !isTypeSeven(type) && SiteCountryManager.getInstance().isCountryListEnabled();
    }
}
