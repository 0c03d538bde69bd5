/*
 * A value object with one @ApiField string. The one-argument constructor sets it; after the
 * no-argument one it is null.
 */
package com.huawei.hms.hwid.inner.entity;

import app.account.ApiField;
import app.account.ApiMessage;

/**
 * The request of hwid.inner.getServiceToken: the service whose token is asked for.
 */
public class GetServiceTokenReq implements ApiMessage {
    @ApiField
    private String serviceType;

    public GetServiceTokenReq() {
    }

    public GetServiceTokenReq(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
