/*
 * Holds a result code and an Intent, both settable after construction; the empty constructor
 * leaves the code at 0 and the Intent null.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.content.Intent;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * An answer of a result code and an intent (the screen the client starts, or the values as extras).
 */
public class IntentResp implements ApiMessage {
    @ApiField
    private int retCode;

    @ApiField
    private Intent data;

    public IntentResp() {
    }

    public IntentResp(int retCode, Intent data) {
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

    /**
     * The Intent is stored by reference, so changes the caller makes to it later show in this
     * answer.
     */
    public void setData(Intent data) {
        this.data = data;
    }
}
