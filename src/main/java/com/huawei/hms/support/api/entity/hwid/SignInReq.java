/*
 * Holds the scopes and permissions a sign-in asks for, plus a public clientIdentity field that the
 * handler fills directly. The setters copy the given list, so later changes by the caller don't
 * reach the request. The getters hand out the stored list, so the handler can append to it.
 */
package com.huawei.hms.support.api.entity.hwid;

import com.huawei.hms.core.common.message.ClientIdentity;

import java.util.ArrayList;
import java.util.List;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Body of a hwid.signin or hwid.signinbackend request: the scopes and permissions the caller asks
 * for. The handler adds the caller's identity.
 */
public class SignInReq implements ApiMessage {
    public ClientIdentity clientIdentity;

    @ApiField
    private List<String> scopes;

    @ApiField
    private List<String> permissionInfos;

    /** Never null, and open to additions. */
    public List<String> getScopes() {
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        return scopes;
    }

    public void setScopes(List<String> scopes) {
        // A null argument throws NullPointerException here, because the ArrayList copy constructor
        // rejects null.
        this.scopes = new ArrayList<>(scopes);
    }

    /** Never null, and open to additions. */
    public List<String> getPermissionInfos() {
        if (permissionInfos == null) {
            permissionInfos = new ArrayList<>();
        }
        return permissionInfos;
    }

    public void setPermissionInfos(List<String> permissionInfos) {
        this.permissionInfos = new ArrayList<>(permissionInfos);
    }
}
