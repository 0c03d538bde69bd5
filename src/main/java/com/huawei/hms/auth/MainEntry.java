/*
 * Acts as a lifecycle listener. On creation it binds five auth request names to handler classes in
 * the shared RequestRegistry, and on destruction it unregisters the same five names.
 */
package com.huawei.hms.auth;

import android.content.Context;

import app.account.AuthScopeUpdateHandler;
import app.account.CheckPermissionHandler;
import app.account.ClearAuthHandler;
import app.account.LifecycleListener;
import app.account.QueryAuthHandler;
import app.account.RequestRegistry;
import app.account.UpdateAuthHandler;

public class MainEntry implements LifecycleListener {
    @Override
    public void onCreated(Context context) {
        RequestRegistry registry = RequestRegistry.getInstance();
        // Every registration here passes false as the third argument.
        registry.register("auth.updateAuthorization", UpdateAuthHandler.class, false);
        registry.register("auth.checkPermission", CheckPermissionHandler.class, false);
        registry.register("auth.getAuthInfo", QueryAuthHandler.class, false);
        registry.register("auth.clearAuthInfo", ClearAuthHandler.class, false);
        registry.register("auth.getScopeFromGW", AuthScopeUpdateHandler.class, false);
    }

    @Override
    public void onDestroyed(Context context) {
        RequestRegistry registry = RequestRegistry.getInstance();
        // These names must match the ones registered in onCreated exactly; a name added there
        // without a match here stays registered after destruction.
        registry.unregister("auth.updateAuthorization");
        registry.unregister("auth.checkPermission");
        registry.unregister("auth.getAuthInfo");
        registry.unregister("auth.clearAuthInfo");
        registry.unregister("auth.getScopeFromGW");
    }

}
