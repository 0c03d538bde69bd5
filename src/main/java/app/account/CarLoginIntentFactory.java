/*
 * Builds an explicit intent that targets the car package's QR-code login activity, naming it by
 * both package and class.
 */
package app.account;

import android.content.Intent;

/**
 * 车机包中扫码登录页面的intent
 */
public class CarLoginIntentFactory {
    /**
     * 创建扫码登录intent
     */
    public static Intent createLoginByQrIntent() {
        Intent qrIntent = new Intent();
        qrIntent.setClassName("com.huawei.hwid.car", "com.huawei.hwid20.login.loginbyqr.LoginByQRActivity");
        qrIntent.setPackage("com.huawei.hwid.car");
        return qrIntent;
    }
}
