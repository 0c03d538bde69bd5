/*
 * Bound service whose only work is to hand out one AidlRequestHandler, created with the service,
 * as the Binder for every bind. Start requests are only logged, and START_NOT_STICKY keeps the
 * system from recreating the service after its process is killed.
 */
package com.huawei.hms.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.account.AidlRequestHandler;
import app.account.Logger;

public class HMSCoreService extends Service {
    private IBinder binder;

    public HMSCoreService() {
        binder = new AidlRequestHandler();
    }

    @Override
    public void onCreate() {
        Logger.info("HMSCoreService", "Enter onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("HMSCoreService", "Enter onStartCommand.");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("HMSCoreService", "Enter onBind.");
        return binder;
    }
}
