/*
 * Wraps a single int status code, marked with ApiField, that is set at construction and read
 * through getStatusCode. The no-argument form leaves it 0.
 */
package com.huawei.hms.core.aidl;

import app.account.ApiField;
import app.account.ApiMessage;

public class ResponseHeader implements ApiMessage {

    @ApiField
    protected int statusCode;

    public ResponseHeader() {
    }

    public ResponseHeader(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
