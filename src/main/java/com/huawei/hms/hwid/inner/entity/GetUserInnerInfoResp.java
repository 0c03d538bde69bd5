package com.huawei.hms.hwid.inner.entity;

import android.content.Intent;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The answer of hwid.inner.getUserInfo: 0 with the user's info as extras, 2902/2903 log in again (data: the QR login intent), 2905/2906 failures.
 */
public class GetUserInnerInfoResp implements ApiMessage {
    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

    public GetUserInnerInfoResp() {
    }

    public GetUserInnerInfoResp(int retCode, Intent data) {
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
