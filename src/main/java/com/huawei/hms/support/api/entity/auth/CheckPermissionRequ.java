/*
 * Pairs an app id with one permission to check; the two-argument constructor fixes both, while the
 * empty constructor leaves both null with no setter to fill them.
 */
package com.huawei.hms.support.api.entity.auth;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Asks whether an app holds a permission (a scope URI).
 */
public class CheckPermissionRequ implements ApiMessage {
    @ApiField
    private String appID;

    @ApiField
    private String permission;

    public CheckPermissionRequ() {
    }

    public CheckPermissionRequ(String appID, String permission) {
        this.appID = appID;
        this.permission = permission;
    }

    public String getAppID() {
        return appID;
    }

    public String getPermission() {
        return permission;
    }
}
