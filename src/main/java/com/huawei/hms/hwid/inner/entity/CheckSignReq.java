/*
 * A value object with one @ApiField string. The one-argument constructor sets it; after the
 * no-argument one it is null.
 */
package com.huawei.hms.hwid.inner.entity;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The request of hwid.inner.checkSign: the app whose signing certificate is checked.
 */
public class CheckSignReq implements ApiMessage {
    @ApiField
    private String appPackageName;

    public CheckSignReq() {
    }

    public CheckSignReq(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
