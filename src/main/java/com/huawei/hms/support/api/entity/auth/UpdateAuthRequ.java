/*
 * Wraps one AppAuthInfo, kept by reference; the empty constructor leaves it null, and with no
 * setter only the full constructor fills it.
 */
package com.huawei.hms.support.api.entity.auth;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The authorization to store for an app.
 */
public class UpdateAuthRequ implements ApiMessage {
    @ApiField
    private AppAuthInfo authInfo;

    public UpdateAuthRequ() {
    }

    public UpdateAuthRequ(AppAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public AppAuthInfo getAuthInfo() {
        return authInfo;
    }
}
