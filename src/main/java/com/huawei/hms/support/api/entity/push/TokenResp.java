/*
 * Holds the token and return code through plain accessors; a fresh answer has a null token and
 * code 0, so check the token before treating 0 as success.
 */
package com.huawei.hms.support.api.entity.push;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The answer to a push token request: the token, and 0 or the error code.
 */
public class TokenResp implements ApiMessage {
    @ApiField
    private String token;

    @ApiField
    private int retCode;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
