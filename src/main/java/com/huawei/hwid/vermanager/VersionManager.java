/*
 * Offers one shared AppVersionInfo whose code and name are set once, in the private constructor.
 * Every version getter answers from those inherited fields, so getVersion and getCode give the
 * same code.
 */
package com.huawei.hwid.vermanager;

import app.account.AppVersionInfo;

/**
 * The version information of this build of the account app: the account protocol version
 * (26500, as every request sends it) and the account server's paths, which start right after
 * "/AccountServer" here (no extra path, domain or secret).
 */
public final class VersionManager extends AppVersionInfo {
    /**
     * Created eagerly with the class, so getVersionInfo never returns null and all callers share
     * one object.
     */
    private static final VersionManager INSTANCE = new VersionManager();

    private VersionManager() {
        code = "26500";
        name = "car";
    }

    public static AppVersionInfo getVersionInfo() {
        return INSTANCE;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameAt(int i) {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setTitle(String str) {
        // setTitle changes the shared instance, so a title set by one caller is seen by all.
        title = str;
    }

    @Override
    public String getVersion() {
        return code;
    }

    @Override
    public String getAppKey() {
        // The key, domain and secret getters return empty strings rather than null.
        return "";
    }

    @Override
    public String getDomain() {
        return "";
    }

    @Override
    public String getAppSecret() {
        return "";
    }
}
