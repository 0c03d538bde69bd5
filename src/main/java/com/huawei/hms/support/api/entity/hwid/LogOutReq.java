/*
 * Carries the caller's scope and permission lists for a logout. Both are stored and returned by
 * reference without copying and stay null until set, unlike SignInReq, whose getters never return
 * null.
 */
package com.huawei.hms.support.api.entity.hwid;

import java.util.List;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Body of a hwid.logout request: the scopes and permissions the caller signs in with, used for the
 * sign-in intent when no account is signed in.
 */
public class LogOutReq implements ApiMessage {
    @ApiField
    private List<String> scopes;

    @ApiField
    private List<String> permissionInfos;

    public List<String> getScopes() {
        return scopes;
    }

    public void setScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    public List<String> getPermissionInfos() {
        return permissionInfos;
    }

    public void setPermissionInfos(List<String> permissionInfos) {
        this.permissionInfos = permissionInfos;
    }
}
