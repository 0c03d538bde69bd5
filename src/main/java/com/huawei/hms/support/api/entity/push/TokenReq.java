package com.huawei.hms.support.api.entity.push;

import app.account.ApiMessage;

/**
 * Body of a push.gettoken request; the token is applied for the calling app's package.
 */
public class TokenReq implements ApiMessage {
}
