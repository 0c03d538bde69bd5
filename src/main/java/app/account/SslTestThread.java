/*
 * The thread is built with the handler and URL of one WebView error and must be started once for
 * it. The handler gets proceed only after connect returns; every failure leads to cancel. The
 * connection is closed on both paths.
 */
package app.account;

import android.content.Context;
import android.webkit.SslErrorHandler;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Settles a WebView SSL error off the main thread: the page's server is reached again with the
 * app's own SSL kit, and the page goes on only when that handshake and host check succeed.
 */
public class SslTestThread extends Thread {
    private final SslErrorHandler handler;

    private final String url;

    private final Context context;

    public SslTestThread(SslErrorHandler handler, String url, Context context) {
        this.handler = handler;
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {
        HttpsURLConnection connection = null;
        try {
            // A URL that does not open an HTTPS connection fails this cast with a
            // RuntimeException, so the page is cancelled.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            SslUtil.applySocketFactory(connection, context);
            connection.connect();
            handler.proceed();
        } catch (IOException | RuntimeException e) {
            HwIdLog.warn("SslTestThread", "certificate not trusted", true);
            handler.cancel();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
