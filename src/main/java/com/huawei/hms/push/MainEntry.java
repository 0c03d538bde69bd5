/*
 * onCreated runs three steps in order: logging is started first so the later steps can log, then
 * the token request is registered, then connect is requested. onDestroyed undoes only the
 * registration; the push connection is not closed here.
 */
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hms.pushagent.PushService;

import app.account.LifecycleListener;
import app.account.LogFacade;
import app.account.PushTokenTask;
import app.account.RequestRegistry;

/**
 * Starts the push log, registers the push URI and connects the push agent when the lifecycle
 * starts.
 */
public class MainEntry implements LifecycleListener {

    @Override
    public void onCreated(Context context) {
        LogFacade.initLogging(context, Log.INFO);
        RequestRegistry.getInstance().register("push.gettoken", PushTokenTask.class);
        // Goes through dispatchIntent directly rather than starting the service, so the connect or
        // route query begins during onCreated.
        PushService.dispatchIntent(new Intent(PushService.ACTION_CONNECT).setPackage(context.getPackageName()));
    }

    @Override
    public void onDestroyed(Context context) {
        RequestRegistry.getInstance().unregister("push.gettoken");
    }
}
