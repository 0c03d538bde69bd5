/*
 * Carries a single app id; the no-argument constructor leaves it null, and no setter exists to
 * fill it afterwards.
 */
package com.huawei.hms.support.api.entity.auth;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Names the app whose authorization is asked for.
 */
public class AuthRequ implements ApiMessage {
    @ApiField
    private String appID;

    public AuthRequ() {
    }

    public AuthRequ(String appID) {
        this.appID = appID;
    }

    public String getAppID() {
        return appID;
    }
}
