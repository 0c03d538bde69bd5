/*
 * Maps four request keys to handler classes in the shared RequestRegistry when the lifecycle
 * creates this entry. It removes the same four keys when the entry is destroyed, so the two key
 * lists must stay in step.
 */
package com.huawei.hms.core;

import android.content.Context;

import app.account.CheckConnectTask;
import app.account.ConnectRequest;
import app.account.DisconnectRequest;
import app.account.LifecycleListener;
import app.account.OaidRequestHandler;
import app.account.RequestRegistry;

public class MainEntry implements LifecycleListener {

    @Override
    public void onCreated(Context context) {
        RequestRegistry registry = RequestRegistry.getInstance();

        // Each key is the uri string that InAppTransport later passes to
        // RequestRegistry.makeRequest.
        registry.register("core.connect", ConnectRequest.class);
        registry.register("core.disconnect", DisconnectRequest.class);
        registry.register("core.checkconnect", CheckConnectTask.class);
        registry.register("opendevice.getoaid", OaidRequestHandler.class);
    }

    @Override
    public void onDestroyed(Context context) {
        RequestRegistry registry = RequestRegistry.getInstance();

        registry.unregister("core.connect");
        registry.unregister("core.disconnect");
        registry.unregister("core.checkconnect");
        registry.unregister("opendevice.getoaid");
    }
}
