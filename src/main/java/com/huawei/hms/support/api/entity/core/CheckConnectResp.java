package com.huawei.hms.support.api.entity.core;

import app.account.ApiMessage;

/**
 * Body of a core.checkconnect answer; it carries no fields.
 */
public class CheckConnectResp implements ApiMessage {
}
