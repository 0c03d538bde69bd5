package com.huawei.hms.hwid.inner.entity;

import android.content.Intent;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The answer of hwid.inner.getServiceToken: 0 with the token values as extras, 2901 no service type, 2902 no account (data: the QR login intent).
 */
public class GetServiceTokenResp implements ApiMessage {
    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

    public GetServiceTokenResp() {
    }

    public GetServiceTokenResp(int retCode, Intent data) {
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
