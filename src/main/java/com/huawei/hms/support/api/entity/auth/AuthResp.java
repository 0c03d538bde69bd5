/*
 * Carries one return code; the empty constructor leaves it at 0, the same value that marks
 * success.
 */
package com.huawei.hms.support.api.entity.auth;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The return code of an auth call: 0 on success.
 */
public class AuthResp implements ApiMessage {
    @ApiField
    private int rtnCode;

    public AuthResp() {
    }

    public AuthResp(int rtnCode) {
        this.rtnCode = rtnCode;
    }

    public int getRtnCode() {
        return rtnCode;
    }
}
