/*
 * Holds the caller fields of a request header, each marked with ApiField, and exposes plain
 * getters and setters over them.
 */
package com.huawei.hms.core.aidl;

import android.text.TextUtils;

import java.util.List;

import app.account.ApiField;
import app.account.ApiMessage;

public class RequestHeader implements ApiMessage {

    @ApiField
    private String appId;

    @ApiField
    private String packageName;

    @ApiField
    private int sdkVersion;

    @ApiField
    private List<String> apiNameList;

    @ApiField
    private String sessionId;

    @Override
    public String toString() {
        // Leaves out apiNameList and sessionId.
        return "{" + "appId: " + appId + ",packageName: " + packageName + ",sdkVersion: " + sdkVersion + "}";
    }

    /**
     * Valid only when both appId and packageName are non-null and non-empty. sessionId, sdkVersion
     * and apiNameList are not checked, so an appId of "123" with an empty packageName fails.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageName));
    }

    public String getAppID() {
        return get(appId);
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return get(packageName);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSessionId() {
        return get(sessionId);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSdkVersion() {
        return get(sdkVersion);
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public List<String> getApiNameList() {
        return get(apiNameList);
    }

    public void setApiNameList(List<String> apiNameList) {
        this.apiNameList = apiNameList;
    }

    /**
     * Returns its argument unchanged, so getters give null for unset object fields and 0 for an
     * unset sdkVersion.
     */
    private static <T> T get(T returnValue) {
        return returnValue;
    }
}
