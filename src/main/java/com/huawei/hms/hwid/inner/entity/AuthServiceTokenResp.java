package com.huawei.hms.hwid.inner.entity;

import android.content.Intent;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The answer of hwid.inner.authServiceToken: 0 the service token is valid, 2902/2903 log in again (data: the QR login intent).
 */
public class AuthServiceTokenResp implements ApiMessage {
    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

    public AuthServiceTokenResp() {
    }

    public AuthServiceTokenResp(int retCode, Intent data) {
        this.retCode = retCode;
        this.data = data;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
