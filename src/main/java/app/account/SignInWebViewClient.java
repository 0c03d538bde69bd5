/*
 * Turns the sign-in WebView's navigation into handler messages. Every link is intercepted and its
 * query parsed: an authorization code gives message 0 with the parameters, error 1202 gives 5,
 * anything else gives 3, and no network gives -1. The same outcomes go to the PageEventListener. A
 * PageLoadMonitor timer started on each page start sends message 1 if the page is still loading 15
 * seconds later and no code was delivered. SSL errors go to SslTestThread, or to a cancel and
 * message 2 if starting it throws.
 */
package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.hms.hwid.api.impl.SignInWebAuthHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SignInWebViewClient extends WebViewClient {
    private final Handler handler;
    private final PageLoadMonitor monitor;
    private final Context context;
    /**
     * Set only when an authorization code is delivered; from then on it suppresses the timeout
     * message.
     */
    private boolean resultSent = false;
    private SignInWebAuthHelper.PageEventListener authCallback;

    class PageLoadMonitor {
        Timer timer = null;
        public PageLoadMonitor() {
        }

        public void startMonitor(final WebView view) {
            HwIdLog.info("WebViewMonitor", "onPageStart", true);
            try {
                // Cancelling first keeps at most one pending timeout, so each page start restarts
                // the 15-second window.
                cancelTimer();
                this.timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer fires on its own thread, so the progress check is posted to
                        // the handler and the WebView is read on the handler's thread.
                        SignInWebViewClient.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress 100 means the page has loaded, so no timeout is raised
                                // even if onPageFinished has not run.
                                if (view.getProgress() < 100) {
                                    HwIdLog.debug("WebViewMonitor", "timeout...........", true);
                                    onTimeout();
                                }
                            }
                        });
                    }
                };
                this.timer.schedule(task, 15000L);
            } catch (RuntimeException e) {
                HwIdLog.error("WebViewMonitor", "RuntimeException error:exception", true);
            } catch (Exception e) {
                HwIdLog.error("WebViewMonitor", "exception", true);
                cancelTimer();
            }
        }

        public void stopMonitor(WebView view) {
            HwIdLog.debug("WebViewMonitor", "onPageFinished", true);
            cancelTimer();
        }

        public void cancelTimer() {
            HwIdLog.info("WebViewMonitor", "cancel", true);
            if (this.timer != null) {
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
            }
        }

        private void onTimeout() {
            try {
                cancelTimer();
                if (!SignInWebViewClient.this.resultSent) {
                    HwIdLog.error("WebViewMonitor", "timeout, sendMessage", true);
                    SignInWebViewClient.this.handler.sendEmptyMessage(1);
                }
            } catch (Throwable e) {
                HwIdLog.error("WebViewMonitor", "exception", true);
            }
        }
    }

    public SignInWebViewClient(Context context, Handler handler,  SignInWebAuthHelper.PageEventListener callback) {
        this.context = context;
        this.handler = handler;
        this.monitor = new PageLoadMonitor();
        authCallback = callback;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.endsWith("/favicon.ico")) {
            // Answers favicon requests with a null data stream, so nothing is fetched from the
            // network.
            return new WebResourceResponse("text/plain", "UTF-8", null);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        HwIdLog.info("HwIDWebViewClient", "shouldOverrideUrlLoading:", true);
        if (!DeviceUtils.isNetworkAvailable(this.context)) {
            this.handler.sendEmptyMessage(-1);
            authCallback.onLoadResult(-1, "no network");
        } else {
            Bundle urlParams = AuthUtils.parseUrlParams(url);
            if (urlParams != null) {
                if (isAuthCodeBundle(urlParams)) {
                    Message msg = new Message();
                    msg.setData(urlParams);
                    this.resultSent = true;
                    msg.what = 0;
                    HwIdLog.info("HwIDWebViewClient", "sendMessage in shouldOverrideUrlLoading:" + msg.what, true);
                    this.handler.sendMessage(msg);
                    authCallback.onLoadResult(0, "result ok");
                } else if (urlParams.getString("error", "").equals("1202")) {
                    this.handler.sendEmptyMessage(5);
                    authCallback.onLoadResult(5, "INVALD_ST");
                } else {
                    this.handler.sendEmptyMessage(3);
                    authCallback.onLoadResult(3, "MSG_SERVER_FAILED");
                }
            } else {
                this.handler.sendEmptyMessage(3);
                authCallback.onLoadResult(3, "bd == null MSG_SERVER_FAILED");
            }
        }
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
        try {
            new SslTestThread(sslErrorHandler, error.getUrl(), this.context).start();
        } catch (Exception e) {
            // If the thread cannot be started, the SSL error is cancelled, so that load does not
            // go on, and message 2 is sent.
            sslErrorHandler.cancel();
            HwIdLog.info("HwIDWebViewClient", "onReceivedSslError and not test version", true);
            this.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        HwIdLog.info("HwIDWebViewClient", "enter onPageStarted:", true);
        if (view != null) {
            // Message -1 is sent and loading is stopped, but the checks below still run.
            if (!DeviceUtils.isNetworkAvailable(this.context)) {
                this.handler.sendEmptyMessage(-1);
                view.stopLoading();
            }
            // Loading is stopped for URLs that begin with "hms".
            if (url.indexOf("hms") == 0) {
                view.stopLoading();
            }
            String viewUrl = view.getUrl();
            // The base call and the timeout monitor run only when the view already has a URL that
            // is neither empty nor the text "null".
            if (!(TextUtils.isEmpty(viewUrl) || viewUrl.equalsIgnoreCase("null"))) {
                HwIdLog.info("HwIDWebViewClient", "viewUrl not null  onPageStarted:", true);
                super.onPageStarted(view, url, favicon);
                this.monitor.startMonitor(view);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        HwIdLog.info("HwIDWebViewClient", "onPageFinished:", true);
        super.onPageFinished(view, url);
        // A finished page cancels the timer, so no timeout follows.
        this.monitor.stopMonitor(view);
    }

    private boolean isAuthCodeBundle(Bundle urlParams) {
        return urlParams != null && !TextUtils.isEmpty(urlParams.getString("authorization_code", null));
    }
}
