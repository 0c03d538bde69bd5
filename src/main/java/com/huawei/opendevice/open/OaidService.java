/*
 * Answers every bind with one shared OpenDeviceIdentifierService binder.
 */
package com.huawei.opendevice.open;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.account.OpenDeviceIdentifierService;

/**
 * Bound service that other apps bind to read the OAID and the limit-tracking flag.
 */
public class OaidService extends Service {
    private IBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created on the first bind and reused for later ones.
        if (binder == null) {
            binder = new OpenDeviceIdentifierService();
        }
        return binder;
    }
}
