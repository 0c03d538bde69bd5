package com.huawei.hms.support.api.entity.hwid;

/**
 * Answer of hwid.logout: 0, 2001 with the sign-in intent when no account is signed in, or 2005.
 */
public class LogOutResp extends IntentResp {
}
