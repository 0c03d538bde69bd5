/*
 * Treats a connect as a sub-app connect only when subAppID is neither null nor empty; an empty
 * string counts the same as no id.
 */
package com.huawei.hms.support.api.entity.core;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Body of a core.connect request: a sub-app connect names the sub-app's id.
 */
public class ConnectInfo implements ApiMessage {
    @ApiField
    private String subAppID;

    public String getSubAppID() {
        return subAppID;
    }

    public void setSubAppID(String subAppID) {
        this.subAppID = subAppID;
    }

    public boolean isSubApp() {
        return subAppID != null && !subAppID.isEmpty();
    }
}
