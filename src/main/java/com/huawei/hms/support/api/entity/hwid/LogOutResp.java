package com.huawei.hms.support.api.entity.hwid;

import android.content.Intent;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Answer of hwid.logout: 0, 2001 with the sign-in intent when no account is signed in, or 2005.
 */
public class LogOutResp implements ApiMessage {
    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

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
