/*
 * Static accessor that returns the version information held by VersionManager.
 */
package app.account;

import com.huawei.hwid.vermanager.VersionManager;

public abstract class VersionManagerAccess {
    public static AppVersionInfo getVersionManager() {
        return VersionManager.getVersionInfo();
    }
}
