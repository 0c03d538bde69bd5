package com.huawei.hms.support.api.entity.opendevice;

import app.account.ApiMessage;

/**
 * Request of the OAID URI: it carries nothing.
 */
public class OaidReq implements ApiMessage {
}
