/*
 * Adds only constructors. The return code and intent live in IntentResp, and the no-argument form
 * leaves them at that class's defaults.
 */
package com.huawei.hms.hwid.inner.entity;

import android.content.Intent;

import com.huawei.hms.support.api.entity.hwid.IntentResp;

/**
 * The answer of hwid.inner.authServiceToken: 0 the service token is valid, 2902/2903 log in again (data: the QR login intent).
 */
public class AuthServiceTokenResp extends IntentResp {
    public AuthServiceTokenResp() {
    }

    public AuthServiceTokenResp(int retCode, Intent data) {
        super(retCode, data);
    }
}
