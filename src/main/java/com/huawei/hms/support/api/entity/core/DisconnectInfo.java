package com.huawei.hms.support.api.entity.core;

import app.account.ApiMessage;

/**
 * Body of a core.disconnect request; it carries no fields.
 */
public class DisconnectInfo implements ApiMessage {
}
