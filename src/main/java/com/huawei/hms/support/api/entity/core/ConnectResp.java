/*
 * Holds the session id returned by a connect; only the constructor sets it, and the empty
 * constructor leaves it null.
 */
package com.huawei.hms.support.api.entity.core;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * Answer of core.connect: the session id later calls present.
 */
public class ConnectResp implements ApiMessage {
    @ApiField
    private String sessionId;

    public ConnectResp() {
    }

    public ConnectResp(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
