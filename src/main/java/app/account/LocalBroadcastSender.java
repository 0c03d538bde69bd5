/*
 * A process-wide singleton keeps (receiver, filter) pairs in one list. sendBroadcast walks that
 * list under the same lock as register and unregister. For each matching filter it posts onReceive
 * to the main-looper handler, so delivery happens later and never on the sender's thread.
 * Receivers are given the application context taken from the first getInstance call.
 */
package app.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process only: registered receivers whose filter matches get the intent
 * on the main thread.
 */
public final class LocalBroadcastSender {
    private static LocalBroadcastSender instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private LocalBroadcastSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalBroadcastSender getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastSender(context);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[] {receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Matches by identity, so one call removes every registration of that receiver, including
        // duplicates from registering it twice.
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    public synchronized void sendBroadcast(final Intent intent) {
        for (Object[] entry : receivers) {
            final BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
            if (((IntentFilter) entry[1]).match(context.getContentResolver(), intent, false, "LocalBroadcastSender") >= 0) {
                handler.post(() -> receiver.onReceive(context, intent));
            }
        }
    }
}
