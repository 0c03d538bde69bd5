/*
 * Turns one PushDataReqMessage into an intent carrying the receive action, the message data and
 * the device token, restricted to the message's package.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

/**
 * Delivers a pass-by push message to its target app as a broadcast limited to that package.
 */
public class MsgReceiver {
    public static final String ACTION_RECEIVE = "com.huawei.hms.pushagent.action.RECEIVE";

    private final Context context;
    private final PushDataReqMessage message;

    public MsgReceiver(Context context, PushDataReqMessage message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Returns the result for the acknowledgement: 0 when delivered.
     */
    public byte receive() {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(message.getPkgName())
                .putExtra("msg_data", message.getMsgData())
                .putExtra("device_token", message.getToken());
        context.sendBroadcast(intent);
        // Always 0, because sendBroadcast only queues the intent and gives no sign of whether any
        // receiver got it.
        return 0;
    }
}
