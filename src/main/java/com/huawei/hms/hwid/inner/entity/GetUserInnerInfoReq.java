/*
 * The flag is false after the no-argument constructor, so the default request asks for the local
 * copy.
 */
package com.huawei.hms.hwid.inner.entity;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The request of hwid.inner.getUserInfo: true asks the account server, false the local copy.
 */
public class GetUserInnerInfoReq implements ApiMessage {
    @ApiField
    private boolean fromNoCached;

    public GetUserInnerInfoReq() {
    }

    public GetUserInnerInfoReq(boolean fromNoCached) {
        this.fromNoCached = fromNoCached;
    }

    public boolean isFromNoCached() {
        return fromNoCached;
    }
}
