/*
 * Names what to clear through setters; type defaults to 0, so a request whose type is never set
 * clears a single app's authorization.
 */
package com.huawei.hms.support.api.entity.auth;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * What to clear: type 0 one app's authorization, type 1 every app's.
 */
public class ClearAuthRequ implements ApiMessage {
    @ApiField
    private String appID;

    /**
     * Only 0 and 1 are described; nothing in this class rejects other values.
     */
    @ApiField
    private int type;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{appID: " + appID + ", type: " + type + "}";
    }
}
