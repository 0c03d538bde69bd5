package com.huawei.hms.hwid.inner.entity;

import app.account.ApiMessage;

/**
 * The request of hwid.inner.authServiceToken: it carries nothing; the signed-in account's
 * service token is checked.
 */
public class AuthServiceTokenReq implements ApiMessage {
}
