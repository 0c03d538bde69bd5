package com.huawei.hms.support.api.entity.hwid;

import app.account.ApiMessage;

/**
 * Body of a hwid.signout request; the caller is the app that signs out.
 */
public class SignOutReq implements ApiMessage {
}
