/*
 * Adds only constructors. The code and the login intent are held by IntentResp; the no-argument
 * form leaves them at that class's defaults.
 */
package com.huawei.hms.hwid.inner.entity;

import android.content.Intent;

import com.huawei.hms.support.api.entity.hwid.IntentResp;

/**
 * The answer of hwid.inner.getUserInfo: 0 with the user's info as extras, 2902/2903 log in again (data: the QR login intent), 2905/2906 failures.
 */
public class GetUserInnerInfoResp extends IntentResp {
    public GetUserInnerInfoResp() {
    }

    public GetUserInnerInfoResp(int retCode, Intent data) {
        super(retCode, data);
    }
}
