package com.huawei.hms.hwid.inner.entity;

import com.huawei.hms.support.api.entity.hwid.IntentResp;

/**
 * The answer of hwid.inner.checkSign: 0 the app's signature is accepted, 2910 it is not, 2901 no package name.
 */
public class CheckSignResp extends IntentResp {
}
