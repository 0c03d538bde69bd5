/*
 * Hands out one process-wide PushChannel through three accessors. The two that take a Context set
 * it on the channel first, so the channel holds whichever context was passed last.
 */
package app.account;

import android.content.Context;

/**
 * Holds the one push channel. The push connection, the channel and the connect mode are that same
 * channel, seen for its register state, its open state and its sending.
 */
public final class ChannelMgr {
    private static final PushChannel CHANNEL = new PushChannel();

    private ChannelMgr() {
    }

    public static PushChannel getPushConnection(Context context) {
        return getChannel(context);
    }

    public static PushChannel getChannel(Context context) {
        CHANNEL.setContext(context);
        return CHANNEL;
    }

    public static PushChannel getConnectMode() {
        return CHANNEL;
    }
}
