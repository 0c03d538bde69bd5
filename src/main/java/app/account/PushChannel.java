/*
 * Tracks one connection to the push server and whether the device is registered on it, with all
 * state behind the object's lock. connect and close open and shut the shared PushServerChannel,
 * and each clears the registration. Incoming traffic comes back through the Listener methods,
 * which route a message by its command to a handler or broadcast a response failure. setContext
 * must run before anything arrives, since both callbacks use the stored context.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.pushagent.PushService;

import java.io.IOException;

/**
 * The connection to the push server. Each message arriving goes to the handler for its command;
 * a server-response failure goes to the push service as an event.
 */
public class PushChannel implements PushServerChannel.Listener {
    private Context context;
    private boolean connected;
    /**
     * Starts true, so isRegistered stays false until setNeedRegister(false) is called, even after
     * onRegisterSuccess.
     */
    private boolean needRegister = true;
    private boolean registered;

    synchronized void setContext(Context context) {
        // Keeping the application context avoids holding on to a shorter-lived component.
        this.context = context.getApplicationContext();
    }

    public synchronized void connect() {
        if (!connected) {
            PushServerChannel.open(this);
            connected = true;
            // A fresh connection starts unregistered, and onRegisterSuccess has to run again for
            // it.
            registered = false;
        }
    }

    public synchronized void close() {
        if (connected) {
            PushServerChannel.close();
            connected = false;
            registered = false;
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void send(PushMessage message) throws IOException {
        if (!isConnected()) {
            throw new IOException("push channel closed");
        }
        PushServerChannel.send(message);
    }

    public synchronized void setNeedRegister(boolean needRegister) {
        this.needRegister = needRegister;
    }

    public synchronized void onRegisterSuccess() {
        registered = true;
    }

    /**
     * Registered on this connection, with no new register pending.
     */
    public synchronized boolean isRegistered() {
        return registered && !needRegister;
    }

    @Override
    public void onMessage(PushMessage message) {
        CommandHandler handler = CommandHandlerFactory.createHandler(message);
        if (handler == null) {
            LogFacade.warn("PushLogAC3201", "no handler for cmd " + CommonUtils.byteToHex(message.getCmdId()));
            return;
        }
        handler.handle(context, message);
    }

    @Override
    public void onResponseFail() {
        PushService.dispatchIntent(new Intent(PushEventReceiver.ACTION_RESPONSE_FAIL).setPackage(context.getPackageName()));
    }
}
