/*
 * Serves as an abstract base for services. When the class is first loaded, ConnectService,
 * InvokeService and DisconnectService are registered once in the shared ServiceRegistry under
 * those names. Each instance gets a new RemoteBinder in the protected binder field.
 */
package com.huawei.hmf.orb.aidl;

import android.app.Service;
import android.os.IBinder;

import app.account.ConnectService;
import app.account.DisconnectService;
import app.account.InvokeService;
import app.account.RemoteBinder;
import app.account.ServiceRegistry;

public abstract class RemoteModuleService extends Service {
    protected IBinder binder;

    static {
        ServiceRegistry.getInstance().register("ConnectService",
                ConnectService.class);
        ServiceRegistry.getInstance().register("InvokeService",
                InvokeService.class);
        ServiceRegistry.getInstance().register("DisconnectService",
                DisconnectService.class);
    }

    public RemoteModuleService() {
        binder = new RemoteBinder();
    }
}
