package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hms.pushagent.PushService;

import app.account.LifecycleListener;
import app.account.LogFacade;

/**
 * Starts the push log and connects the push agent when the lifecycle starts.
 */
public class MainEntry implements LifecycleListener {

    @Override
    public void onCreated(Context context) {
        LogFacade.initLogging(context, Log.INFO);
        PushService.dispatchIntent(new Intent(PushService.ACTION_CONNECT).setPackage(context.getPackageName()));
    }

    @Override
    public void onDestroyed(Context context) {
    }
}
