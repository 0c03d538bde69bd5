/*
 * Lets a handler read the code of any sign-in answer and set its data Intent without knowing the
 * concrete class.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.content.Intent;

import app.account.ApiMessage;

/**
 * An answer of the account sign-in URIs: its result code, and the data Intent set once the
 * fields the caller may see are known.
 */
public interface IHwIDRespEntity extends ApiMessage {
    int getRetCode();

    void setData(Intent data);
}
