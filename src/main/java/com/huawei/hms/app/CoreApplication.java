/*
 * Runs setup while the base context is attached, in this order: it stores the context in a static
 * field, initializes the SDK, installs a crash handler, adds the log sink with INFO-level file
 * logging, and has ModuleLoader load modules. onCreate and onTerminate then pass the application
 * to the loader's created and destroyed callbacks.
 */
package com.huawei.hms.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.account.CrashHandler;
import app.account.HmsLogSink;
import app.account.Logger;
import app.account.ModuleLoader;
import app.account.SdkInitializer;

public class CoreApplication extends Application {
    private static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    private static void setAppContext(Context appContext) {
        CoreApplication.appContext = appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // getAppContext returns null until this line has run.
        setAppContext(getBaseContext());
        SdkInitializer.init(this);

        CrashHandler crashHandler = new CrashHandler(this);
        crashHandler.install();

        Logger.getLogger().addSink(HmsLogSink.getInstance());
        Logger.enableFileLogging(this, Log.INFO, "HMSCore");

        ModuleLoader.getInstance().loadModules();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ModuleLoader.getInstance().notifyCreated(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ModuleLoader.getInstance().notifyDestroyed(this);
    }

}
