package com.huawei.hms.hwid.inner.entity;

import com.huawei.hms.support.api.entity.hwid.IntentResp;

/**
 * The answer of hwid.inner.getServiceToken: 0 with the token values as extras, 2901 no service type, 2902 no account (data: the QR login intent).
 */
public class GetServiceTokenResp extends IntentResp {
}
