/*
 * Stand-in for the push server at the far end of the push channel (the vendor's persistent push
 * connection cannot be had here). The app's PushChannel opens it and sends into it; it keeps what
 * it received, and delivers server messages and server-response failures into the open channel.
 */
package app.account;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServerChannel {
    /** The app's end of the channel. */
    public interface Listener {
        void onMessage(PushMessage message);

        void onResponseFail();
    }

    private static final List<PushMessage> RECEIVED = new CopyOnWriteArrayList<>();
    private static Listener listener;
    private static int openCount;

    private PushServerChannel() {
    }

    public static synchronized void open(Listener channel) {
        listener = channel;
        openCount++;
    }

    public static synchronized void close() {
        listener = null;
    }

    public static void send(PushMessage message) throws IOException {
        synchronized (PushServerChannel.class) {
            if (listener == null) {
                throw new IOException("push channel is not open");
            }
        }
        RECEIVED.add(message);
    }

    /** The server sends a message into the open channel. */
    public static void deliver(PushMessage message) {
        openListener().onMessage(message);
    }

    /** The server answers a request with a failure. */
    public static void failResponse() {
        openListener().onResponseFail();
    }

    /** What the server received, oldest first. */
    public static List<PushMessage> received() {
        return RECEIVED;
    }

    public static synchronized int openCount() {
        return openCount;
    }

    private static synchronized Listener openListener() {
        if (listener == null) {
            throw new IllegalStateException("push channel is not open");
        }
        return listener;
    }
}
