/*
 * Adds the stored AppAuthInfo to the return code; the empty constructor leaves it null, so check
 * it even when the code is 0.
 */
package com.huawei.hms.support.api.entity.auth;

import app.account.ApiField;

/**
 * The stored authorization of an app, with the return code.
 */
public class QueryAuthResp extends AuthResp {
    @ApiField
    private AppAuthInfo authInfo;

    public QueryAuthResp() {
    }

    public QueryAuthResp(int rtnCode, AppAuthInfo authInfo) {
        super(rtnCode);
        this.authInfo = authInfo;
    }

    public AppAuthInfo getAuthInfo() {
        return authInfo;
    }
}
