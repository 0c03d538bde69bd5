/*
 * Starts the HwIdAppInitializer for the given context and then maps eight request keys to handler
 * classes in the shared RequestRegistry. Unlike the core entry, onDestroyed only logs and leaves
 * the keys registered.
 */
package com.huawei.hms.hwid;

import android.content.Context;

import app.account.AuthServiceTokenRequest;
import app.account.CheckSignRequest;
import app.account.GetServiceTokenRequest;
import app.account.GetUserInfoRequest;
import app.account.HwIdAppInitializer;
import app.account.HwIdLog;
import app.account.LifecycleListener;
import app.account.LogOutRequest;
import app.account.RequestRegistry;
import app.account.SignInAutoRequest;
import app.account.SignInRequest;
import app.account.SignOutHandler;

public class MainEntry implements LifecycleListener {

    private static final String TAG = "HwID_MainEntry";

    @Override
    public void onCreated(Context context) {
        HwIdAppInitializer.getInstance(context).start();
        HwIdLog.info(TAG, TAG + " onCreated", true);
        RequestRegistry.getInstance().register("hwid.signin", SignInRequest.class);
        RequestRegistry.getInstance().register("hwid.signinbackend", SignInAutoRequest.class);
        RequestRegistry.getInstance().register("hwid.signout", SignOutHandler.class);
        RequestRegistry.getInstance().register("hwid.logout", LogOutRequest.class);
        // The four inner keys pass false as an extra argument that the first four registrations do
        // not give.
        RequestRegistry.getInstance().register("hwid.inner.getServiceToken",
            GetServiceTokenRequest.class, false);
        RequestRegistry.getInstance().register("hwid.inner.authServiceToken",
            AuthServiceTokenRequest.class, false);
        RequestRegistry.getInstance().register("hwid.inner.getUserInfo",
            GetUserInfoRequest.class, false);
        RequestRegistry.getInstance().register("hwid.inner.checkSign",
            CheckSignRequest.class, false);
    }

    @Override
    public void onDestroyed(Context context) {
        // Keys registered in onCreated stay in RequestRegistry after this call.
        HwIdLog.info(TAG, TAG + " onDestory", true);
    }
}
