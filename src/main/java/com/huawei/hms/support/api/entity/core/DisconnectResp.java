package com.huawei.hms.support.api.entity.core;

import app.account.ApiMessage;

/**
 * Body of a core.disconnect answer; it carries no fields.
 */
public class DisconnectResp implements ApiMessage {
}
