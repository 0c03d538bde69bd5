/*
 * Every type other than 0 yields null, so callers must check the result before calling receive.
 */
package app.account;

import android.content.Context;

/**
 * Picks the receiver for a message type. Only pass-by messages (type 0) have one.
 */
public final class MsgReceiverFactory {
    private MsgReceiverFactory() {
    }

    public static MsgReceiver create(Context context, int msgType, PushDataReqMessage message) {
        return msgType == 0 ? new MsgReceiver(context, message) : null;
    }
}
