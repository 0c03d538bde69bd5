package com.huawei.hms.support.api.entity.core;

import app.account.ApiMessage;

/**
 * Body of a core.checkconnect request; it carries no fields.
 */
public class CheckConnectInfo implements ApiMessage {
}
