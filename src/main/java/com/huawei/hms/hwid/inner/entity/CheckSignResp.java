package com.huawei.hms.hwid.inner.entity;

import android.content.Intent;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The answer of hwid.inner.checkSign: 0 the app's signature is accepted, 2910 it is not, 2901 no package name.
 */
public class CheckSignResp implements ApiMessage {
    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

    public CheckSignResp() {
    }

    public CheckSignResp(int retCode, Intent data) {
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
