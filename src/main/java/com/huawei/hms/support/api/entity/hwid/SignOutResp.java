/*
 * Holds one settable return code; a fresh answer reads 0, the success value, until setRetCode
 * changes it.
 */
package com.huawei.hms.support.api.entity.hwid;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Answer of hwid.signout: 0 when the app's stored tokens were cleared.
 */
public class SignOutResp implements ApiMessage {
    @ApiField
    private int retCode;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
