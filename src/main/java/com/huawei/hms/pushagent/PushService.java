/*
 * dispatchIntent is static and uses the application context, so it works without a running service
 * instance. For a connect it either opens the channel or queues a route query, which sends connect
 * again once the route is stored. Every intent, connect included, then reaches each receiver.
 */
package com.huawei.hms.pushagent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.app.CoreApplication;

import java.util.Collections;
import java.util.List;

import app.account.ChannelMgr;
import app.account.PushEventReceiver;
import app.account.SrvResponseFailReceiver;
import app.account.TrsConfig;
import app.account.TrsQuery;

/**
 * The push agent's service. The connect action opens the push channel, once the push route (TRS)
 * is known; every intent then goes to the push event receivers.
 */
public class PushService extends Service {
    public static final String ACTION_CONNECT = "com.huawei.action.CONNECT_PUSHSRV";

    /**
     * An immutable one-element list; the receivers are fixed when the class loads.
     */
    private static final List<PushEventReceiver> RECEIVERS =
            Collections.singletonList(new SrvResponseFailReceiver());

    public static void dispatchIntent(Intent intent) {
        Context context = CoreApplication.getAppContext();
        if (ACTION_CONNECT.equals(intent.getAction())) {
            if (TrsConfig.getInstance(context).isValid()) {
                ChannelMgr.getChannel(context).connect();
            } else {
                // Not forced, and it requests a connect after saving, which returns here with a
                // valid config.
                TrsQuery.getInstance(context).query(false, true);
            }
        }
        // Runs for every action, and after the connect handling above has started.
        for (PushEventReceiver receiver : RECEIVERS) {
            receiver.onReceive(context, intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is skipped.
        if (intent != null) {
            dispatchIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
