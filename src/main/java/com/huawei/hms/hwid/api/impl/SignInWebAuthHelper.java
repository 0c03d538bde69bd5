/*
 * Drives an authorization-code sign-in inside a WebView and reports each stage to the caller
 * through numbered Handler messages. The constructor loads the cached login account and sets up
 * the WebView. startSignIn then loads the authorize URL, and the page reads device and token data
 * through the "hwop" JavaScript bridge. After a code reaches requestClientCredential, asynchronous
 * requests run in a chain: credential, access token, optional OpenID/UnionID lookup, optional
 * server authorization and user-info refresh, then a save and re-read of the token data, ending
 * with message 8 carrying the result extras. Failed requests send message 1, and page load timings
 * are collected into a round log that is uploaded as an operation report.
 */
package com.huawei.hms.hwid.api.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.hms.support.api.entity.hwid.SignInResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import app.account.AccountMemCache;
import app.account.AccountOperationCallback;
import app.account.AccountStorageProvider;
import com.huawei.hms.app.CoreApplication;
import app.account.AuthCallbackBase;
import app.account.AuthTokenDs;
import app.account.AuthUtils;
import app.account.AsyncTaskRunner;
import app.account.AuthorizationCodeRequest;
import app.account.BundleCallback;
import app.account.AppServiceTokenBuilder;
import app.account.ClientCredentialRequest;
import app.account.ServiceTokenAuthRequest;
import app.account.LocalDeviceInfo;
import app.account.DeviceUtils;
import app.account.ErrorReturn;
import app.account.HwIdLog;
import app.account.IntentCallback;
import app.account.LoginCallback;
import app.account.OpLogUploader;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.ResultCallback;
import app.account.RespDataHandler;
import app.account.SignInWebViewClient;
import app.account.TokenInfoRequest;
import app.account.UserInfoRequest;
import app.account.VersionManagerAccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for one sign-in that the asynchronous callbacks share. serviceToken, authService and
 * signInBundle are written by earlier steps and read by later ones, so the steps must run in that
 * order.
 */
public class SignInWebAuthHelper {

    // for recording the op log of the sign in
    private String requestTime;

    /**
     * Set when a page load result arrives. Together with requestTime, it marks the interval that
     * getReport() sends.
     */
    private String responseTime;

    /**
     * Indexed by round number. Each inner list holds formatted load-result strings, and the page
     * listener in this class only ever writes round 0.
     */
    private ArrayList<ArrayList<String>> roundDetails;

    /**
     * Assigned in startSignIn() only after the auth URL load has started. The credential, token
     * and OpenID requests therefore need startSignIn() to have run with an account present.
     */
    private AsyncTaskRunner authService;

    private String packageName;

    private String appId;

    /**
     * Raw scope string as passed in, URL-encoded into the authorize URL. requestedScopes is its
     * split form, used for membership checks.
     */
    private String scope;

    private Set<String> requestedScopes;

    /**
     * API names split from the uris argument. They decide whether country, OpenID and UnionID data
     * get fetched.
     */
    private Set<String> apiNames;

    /**
     * Null until page script calls getAuthInfo() through the bridge, which builds it from the
     * account token. requestClientCredential() sends whatever value it holds at that moment.
     */
    private String serviceToken;

    /**
     * Cached login account read by loadAccount(). When it is null, startSignIn() stops with
     * message 9; later steps read its service token, site id, user id and name.
     */
    private HwAccount account;

    private Context context;

    /**
     * One counter shared by all rounds. It is incremented before each entry is formatted, so the
     * first recorded entry reads times 1.
     */
    protected int sequence = 0;

    /**
     * Token bundle extended along the request chain. handleTokenBundle() sets it, and
     * saveTokenInfo() persists it.
     */
    private Bundle signInBundle = null;

    private Handler handler;

    /**
     * True when the country API was requested. This can force a user-info request even when user
     * info is already cached.
     */
    private boolean countryRequested;

    /**
     * Used only as text inside each recorded round's message.
     */
    private boolean signInBackendFlag;

    private WebView webView;

    /**
     * Wall-clock milliseconds at load start and at load result. Their difference is written twice
     * into every round entry.
     */
    private long loadStartTime;

    private long loadEndTime;

    /**
     * Splits scopes and uris into sets, derives the country flag, loads the account and creates a
     * fresh WebView, so the helper is ready right after construction. initWebView() can later
     * switch to an existing view.
     */
    public SignInWebAuthHelper(Context context, String packageName, String appId, String scopes,
            String uris, Handler handler, boolean signInBackendFlag) {
        roundDetails = new ArrayList<ArrayList<String>>();
        this.context = context;
        this.packageName = packageName;
        this.appId = appId;
        this.scope = scopes;
        this.handler = handler;
        this.signInBackendFlag = signInBackendFlag;
        requestedScopes = AuthUtils.splitToSet(scopes);
        apiNames = AuthUtils.splitToSet(uris);
        countryRequested = apiNames.contains("com.huawei.android.hms.account.getCountry");
        loadAccount();
        initWebView(null);
    }

    /**
     * initialise the WebView element, when obtain the existing webView, init it,
     * otherwise, created init web view
     *
     * @param webView the existing web view,
     */
    public void initWebView(WebView webView) {
        // Either way, the chosen view gets the same settings, bridge and client from
        // setUpWebView().
        if (webView == null) {
            this.webView = new WebView(context);
        } else {
            this.webView = webView;
        }

        setUpWebView();
    }

    /**
     * clear the web view data
     */
    public void destroyWebView() {
        // Listeners and clients are detached before destroy() so no callback reaches a torn-down
        // view. Nulling the field turns every later view method here into a no-op. Any exception
        // is logged and swallowed.
        try {
            if (webView != null) {
                webView.setDownloadListener(null);
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache(true);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (RuntimeException ex) {
            HwIdLog.error("SignInWebAuthHelper", "RuntimeException error:exception", true);
        } catch (Exception e) {
            HwIdLog.error("SignInWebAuthHelper", "call clearWebviewData err:exception", true);
        }
    }

    /**
     * stop the web view
     */
    public void stopWebView() {
        // Loading about:blank replaces the sign-in page so it stops showing. Unlike
        // clearWebView(), this first stops any load in progress.
        if (webView != null) {
            webView.stopLoading();
            webView.setVisibility(View.INVISIBLE);
            webView.loadUrl("about:blank");
        }
    }

    public void clearWebView() {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.loadUrl("about:blank");
        }
    }

    /**
     * load the login account from the local memory
     */
    public void loadAccount() {
        // Reads the account at call time. Call it again after the cached login account changes,
        // since startSignIn() and the later steps use this copy.
        account = AccountMemCache.getInstance(context).getLoginAccount();
    }

    /**
     * set up the webview for to load using url for signin.
     */
    private void setUpWebView() {
        HwIdLog.debug("SignInWebAuthHelper", "setUpWebView", true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // javascript is only enabled for a secure auth url
        configureJavascript();

        // Removing these names means page script cannot reach objects registered under them,
        // leaving hwop as the only bridge this class adds.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Pages cannot read local files and passwords are not saved. Mixed content is refused from
        // API 21 on, where the setting exists, and geolocation is off.
        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setSavePassword(false);

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setGeolocationEnabled(false);

        // Each load result closes an entry in round 0. It stamps the response time, records the
        // status and error text, and uploads the report at once, so every load result triggers an
        // upload of all rounds gathered so far.
        PageEventListener pageEventListener = new PageEventListener() {
            @Override
            public void onLoadResult(int statusCodeOfTheEvent, String errorDescription) {
                responseTime = DeviceUtils.getCurrentTime();
                loadEndTime = System.currentTimeMillis();
                recordRound(0, statusCodeOfTheEvent, errorDescription);
                OpLogUploader.recordBundleOpLog(getReport(), CoreApplication.getAppContext());
            }
        };

        // The client gets the handler too, so page events can reach the caller without passing
        // through this class.
        webView.setWebViewClient(new SignInWebViewClient(context, handler, pageEventListener));
    }

    /**
     * enable the web page javascript and the hwop interface only when the auth url
     * is set and is not a plain http url, otherwise disable javascript.
     */
    public void configureJavascript() {
        String allowUrl = VersionManagerAccess.getVersionManager().getAuthUrl();

        if (TextUtils.isEmpty(allowUrl) || allowUrl.contains("http://")) {
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
            // Registering the bridge exposes show(), getAuthInfo() and authCancel() to page script
            // as window.hwop.
            webView.addJavascriptInterface(new HWOPJavascriptInterface(), "hwop");

        }
    }

    /**
     * set the web chrome for the web view, chrome interface for html page's javascript.
     *
     * @param chromeClient the interface for show the js presented widget.
     */
    public void setChromeClient(WebChromeClient chromeClient) {
        if (webView != null) {
            // Does nothing once destroyWebView() has nulled the view.
            webView.setWebChromeClient(chromeClient);
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * set web view visibility
     *
     * @param visibility the visibility for the webview
     */
    public void setWebVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    /**
     * start signin flow
     */
    public void startSignIn() {
        // Without an account the flow ends at once with message 9 and no page is loaded.
        if (account == null) {
            handler.sendEmptyMessage(9);
            return;
        }

        // authService is set only after this call, so it is in place for the credential request
        // that follows the page's work.
        loadAuthUrl();
        authService = AsyncTaskRunner.getInstance();
    }

    private void loadAuthUrl() {
        String url = buildAuthUrl();
        HwIdLog.debug("SignInWebAuthHelper", "loadUrl:", true);

        // A null URL (no configured auth URL, or an empty appId) or a destroyed view is reported
        // as message 12.
        if (TextUtils.isEmpty(url) || webView == null) {
            handler.sendEmptyMessage(12);
        } else {
            // These start stamps pair with the ones set by the page listener to give the elapsed
            // time of this load.
            requestTime = DeviceUtils.getCurrentTime();
            loadStartTime = System.currentTimeMillis();
            // The authorize URL may have arrived after the view was set up (silent sign-in's 104).
            configureJavascript();
            webView.loadUrl(url);
        }
    }

    /**
     * get the client credential
     *
     * @param code the code returned by the webview
     */
    public void requestClientCredential(final String code) {
        HwIdLog.debug("SignInWebAuthHelper", "getClientCredential", true);
        // serviceToken is the value built when the page called getAuthInfo(). Both rejection
        // callbacks, and a reply missing either client_id or client_secret, end in notifyCancel().
        ClientCredentialRequest clientCredentialRequest = new ClientCredentialRequest(appId, serviceToken, code);
        authService.execute(clientCredentialRequest, new LoginCallback() {
            @Override
            public void onError(ErrorReturn errorStatus) {
                notifyCancel(); // request failure return to the app.
            }

            @Override
            public void onFailure(ErrorReturn result) {
                notifyCancel(); // request failure return to the app.
            }

            @Override
            public void onSuccess(Bundle bundle) {
                HwIdLog.debug("SignInWebAuthHelper",
                        "getClientCredential response onSuccess", true);
                String clientId = bundle.getString("client_id", "");
                String clientSecret = bundle.getString("client_secret", "");
                if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
                    // The same code is passed on so the token request can exchange it using the
                    // new credentials.
                    requestAccessToken(code, clientId, clientSecret);
                } else {
                    notifyCancel(); // request failure return to the app.
                }
            }
        });
    }

    private void requestAccessToken(final String authCode, final String clientId, final String clientSecret) {
        HwIdLog.debug("SignInWebAuthHelper", "getAccessToken", true);
        // This redirect value is the unencoded form of the redirect_uri sent by buildAuthUrl(), so
        // both requests name the same redirect.
        AuthorizationCodeRequest req =
                new AuthorizationCodeRequest(authCode, clientId, clientSecret,
                        "hms://redirect_url");
        authService.execute(req, new LoginCallback() {
            @Override
            public void onError(ErrorReturn errorStatus) {
                notifyCancel(); // request failure return to the app.
            }

            @Override
            public void onFailure(ErrorReturn result) {
                notifyCancel(); // request failure return to the app.
            }

            @Override
            public void onSuccess(Bundle tokenBundle) {
                HwIdLog.debug("SignInWebAuthHelper",
                        "getAccessToken response onSuccess", true);
                String token = tokenBundle.getString("access_token", "");
                if (!TextUtils.isEmpty(token)) {
                    // The token bundle is extended here because it becomes signInBundle, which
                    // saveTokenInfo() hands to updateAuthInfo().
                    tokenBundle.putString("app_id", appId);
                    tokenBundle.putString("package_name", packageName);
                    tokenBundle.putString("client_id", clientId);
                    tokenBundle.putString("client_secret", clientSecret);
                    // Message 6 goes out before the OpenID step, so the caller learns of the token
                    // even if a later step fails.
                    handler.sendEmptyMessage(6);
                    requestOpenId(tokenBundle);
                } else {
                    HwIdLog.debug("SignInWebAuthHelper", "getAccessToken erorr: server:", true);
                    notifyCancel(); // request failure return to the app.
                }
            }
        });
    }

    private void requestOpenId(final Bundle token) {
        HwIdLog.debug("SignInWebAuthHelper", "getOpenId", true);
        // The token-info lookup runs only when the OpenID or UnionID API was requested; otherwise
        // the bundle moves on unchanged.
        if (!needsOpenId()) {
            HwIdLog.debug("SignInWebAuthHelper", "do not need request OpenID/UnionID", true);
            handleTokenBundle(token);
            return;
        }
        String tokenStr = token.getString("access_token");
        TokenInfoRequest tokenInfoRequest = new TokenInfoRequest(tokenStr);
        authService.execute(tokenInfoRequest, new LoginCallback() {

            @Override
            public void onSuccess(Bundle tokenInfo) {
                HwIdLog.debug("SignInWebAuthHelper",
                        "getOpenId response onSuccess", true);
                // Missing fields are stored as empty strings, so after this path the bundle always
                // carries both keys.
                token.putString("open_id", tokenInfo.getString("open_id", ""));
                token.putString("union_id", tokenInfo.getString("union_id", ""));
                handleTokenBundle(token);
            }

            @Override
            public void onFailure(ErrorReturn result) {
                notifyCancel(); // request failure return to the app.
            }

            @Override
            public void onError(ErrorReturn errorStatus) {
                notifyCancel(); // request failure return to the app.
            }
        });
    }

    private void handleTokenBundle(final Bundle token) {
        // signInBundle must be set before saveTokenInfo(), which reads it.
        signInBundle = token;
        // Message 7 is sent whenever a token bundle is ready, before either branch runs.
        handler.sendEmptyMessage(7);
        // With base.profile, the path runs through server authorization and SignInCallback before
        // reaching saveTokenInfo(); otherwise it goes there directly.
        if (needsBaseProfile()) {
            startAuthorization();
        } else {
            HwIdLog.debug("SignInWebAuthHelper", "do not request base.profile, return directly", true);
            saveTokenInfo();
        }
    }

    private boolean needsBaseProfile() {
        return requestedScopes.contains("https://www.huawei.com/auth/account/base.profile");
    }

    private boolean needsOpenId() {
        return apiNames.contains("com.huawei.android.hms.account.getOpenID") ||
                apiNames.contains("com.huawei.android.hms.account.getUnionId");
    }

    /**
     * huawei server side.
     */
    public void startAuthorization() {
        HwIdLog.debug("SignInWebAuthHelper", "stauth", true);
        // Sends the account's service token and site id. The task runs serially through the shared
        // executor, and the reply goes to SignInCallback, which sends message 11, 10 or 13, or 9
        // after removing the account.
        ServiceTokenAuthRequest stAuthRequest = new ServiceTokenAuthRequest(context, account.getServiceToken(), account.getSiteId(), null);
        RequestTask task = new RequestTask.Builder(context, stAuthRequest, new SignInCallback(context)).build();
        RequestExecutor.getInstance(context).executeSerial(task);
    }

    /**
     * request the user info unless the local cache already holds what is needed
     */
    public void requestUserInfo() {
        // User info is fetched when none is cached, or when the country API was requested and
        // either the account's ISO country code or the cached service country code is empty. The
        // null check comes first, so the second clause only reads cached info that exists.
        // Example: cached info present, country requested, ISO code empty gives true.
        boolean needRequestUserInfo = (
                (AccountMemCache.getInstance(context).getCurrentUserInfo() == null)
        ) ||
                (
                        countryRequested &&
                                (
                                        (TextUtils.isEmpty(account.getIsoCountryCode()) ||
                                                TextUtils.isEmpty(AccountMemCache.getInstance(context).getCurrentUserInfo().getServiceCountryCode())
                                        )
                                )
                );

        HwIdLog.debug("SignInWebAuthHelper", "getUserInfo(), needRequestUserInfo= " + needRequestUserInfo, true);
        if (needRequestUserInfo) {
            // invoke accountInfoService to request userInfo
            String userId = account.getUserId();
            UserInfoCallback userInfoCallback = new UserInfoCallback();
            // UserInfoCallback sends success to saveTokenInfo() and failure to notifyCancel().
            UserInfoRequest.requestUserInfo(context, userId,
                    String.valueOf(1111001000), userInfoCallback);
        } else {
            saveTokenInfo();
        }
    }

    private void saveTokenInfo() {
        // Persists signInBundle, which handleTokenBundle() must already have set. The reply's
        // updateResult flag picks the next step in onTokenInfoSaved().
        AuthTokenDs.updateAuthInfo(signInBundle, new BundleCallback() {
                    @Override
                    public void onResult(Bundle bundle) {
                        onTokenInfoSaved(bundle);
                    }
                });
    }

    private void fetchSignInResult() {
        // Reads back the stored auth info for this app and package, so the returned result
        // reflects what was saved.
        AuthTokenDs.queryAuthInfo(appId, packageName, new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                returnSignInResult(bundle);
            }
        });
    }

    private void returnSignInResult(Bundle data) {
        // RET_CODE 0 is set on every result built here, including the path where the save failed.
        Bundle retInfo = AuthTokenDs.getRetInfoFromBundle(context, data);
        retInfo.putInt("RET_CODE", 0);
        HwIdLog.debug("SignInWebAuthHelper", "return result:", true);
        SignInResp resp = SignInResp.buildSignInResp(retInfo);

        // The response handler delivers an Intent, whose extras reach the caller as message 8.
        IntentCallback callback = new IntentCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                Message message = new Message();
                message.what = 8;
                message.setData(intent.getExtras());
                handler.sendMessage(message);
            }
        };

        // handle the signed in return configuration information given to the application
        new RespDataHandler(appId, packageName, apiNames, requestedScopes)
                .handleResponseData(resp, callback);
    }

    private void onTokenInfoSaved(Bundle bundle) {
        // A failed save still returns a result, built from the save reply instead of stored data.
        // A successful save first re-reads storage through fetchSignInResult().
        if (!bundle.getBoolean("updateResult", false)) {
            HwIdLog.error("SignInWebAuthHelper", "save userInfo failed, but return also", true);
            returnSignInResult(bundle);
        } else {
            fetchSignInResult();
        }
    }

    /**
     * notify the sign in cancel info for the client
     */
    private void notifyCancel() {
        HwIdLog.debug("SignInWebAuthHelper", "usrCanncelCallback", true);
        // Message 1 is the failure signal that every request-chain error path sends.
        handler.sendEmptyMessage(1);
    }

    /**
     * using the construct tool for to construct the auth url.
     *
     * @return the auth url, or null when it can not be built
     */
    private String buildAuthUrl() {
        // Null is returned for an empty configured URL, an empty appId, or from the encoding
        // catch, and loadAuthUrl() turns null into message 12.
        String authUrl = null;

        // Confirm the URL is there
        String allowUrl = VersionManagerAccess.getVersionManager().getAuthUrl();
        if (TextUtils.isEmpty(allowUrl)) {
            HwIdLog.debug("SignInWebAuthHelper", "authUrl is null", true);
            return authUrl;
        }

        if (TextUtils.isEmpty(appId)) {
            return authUrl;
        }

        try {
            StringBuilder uriParam = new StringBuilder();
            // Example: with appId "123" and scope "a b", the query is access_type=offline,
            // response_type=code, client_id=123, the device language, the redirect value
            // percent-encoded, state=state, scope=a+b and display=mobile. These parameters are
            // joined by '&' after a leading '?' and appended straight to the configured URL.
            uriParam.append("?access_type=offline");
            uriParam.append('&').append("response_type").append('=')
                    .append("code");
            uriParam.append('&').append("client_id").append('=')
                    .append(URLEncoder.encode(appId, "UTF-8"));
            uriParam.append('&').append("lang").append('=')
                    .append(DeviceUtils.getLanguageCode(context));
            uriParam.append('&').append("redirect_uri").append('=')
                    .append(URLEncoder.encode("hms://redirect_url", "UTF-8"));
            uriParam.append('&').append("state").append('=')
                    .append("state");

            // The scope parameter is left out entirely when the scope string is empty.
            if (!TextUtils.isEmpty(scope)) {
                uriParam.append('&').append("scope").append('=')
                        .append(URLEncoder.encode(scope, "UTF-8"));
            }

            uriParam.append('&').append("display").append('=')
                    .append("mobile");

            authUrl = allowUrl + uriParam.toString();

        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported
            HwIdLog.error("SignInWebAuthHelper",
                    "would not run here: unsupported utf-8 encoding", true);
        }

        return authUrl;
    }

    /**
     * Returns null when no round has been recorded, because getReportDetail() then yields an empty
     * string. Otherwise the bundle pairs the round text with the request and response times, the
     * configured auth URL and the device site id.
     */
    public Bundle getReport() {
        String opDetail = getReportDetail();
        Bundle report = null;
        if (!TextUtils.isEmpty(opDetail)) {
            report = new Bundle();
            report.putString("opID", "0");
            report.putString("reqTime", requestTime);
            report.putString("rspTime", responseTime);
            report.putString("opDetail", opDetail);
            report.putString("url", VersionManagerAccess.getVersionManager().getAuthUrl());
            report.putInt("siteID", DeviceUtils.getSiteId(
                    CoreApplication.getAppContext()));
        }

        return report;
    }

    public void recordRound(int round, int statusCode, String errorInfo) {
        ArrayList<String> detail = null;
        // round must be at most the current list size. An existing index reuses that round's list,
        // and an index equal to the size appends a new one.
        if (round < roundDetails.size()) {
            detail = roundDetails.get(round);
        }

        // if the element with round number not fond, need to add the new one,
        if (detail == null) {
            detail = new ArrayList<String>();
            roundDetails.add(round, detail);
        }

        // add the round detail information
        String data =
                String
                        .format(
                                Locale.ENGLISH,
                                "{times : %d, code : %d, msg : %s, dstip : %s, elapsed : %s, "
                                        + "conn : %s}", ++sequence, statusCode,
                                "mSignInBackendFlag=" + signInBackendFlag + "," + errorInfo, "",
                                (loadEndTime - loadStartTime), (loadEndTime - loadStartTime));
        // Example: with sequence 0, code 200, flag false, error "ok", start 1000 and end 1500, the
        // entry reads {times : 1, code : 200, msg : mSignInBackendFlag=false,ok, dstip : , elapsed
        // : 500, conn : 500}.
        detail.add(data);
    }

    public String getReportDetail() {
        // Rounds are wrapped in one outer pair of braces and joined by commas. A single round with
        // entries e1 and e2 yields {{round:1, detail:{e1,e2}}}, with rounds numbered from 1.
        if (roundDetails.isEmpty()) {
            return "";
        }
        StringBuilder detail = new StringBuilder();
        detail.append("{");
        int count = roundDetails.size();
        if (count > 0) {
            for (int pos = 0; pos < count; ++pos) {
                ArrayList<String> round = roundDetails.get(pos);
                if (pos != 0) {
                    detail.append(",");
                }

                if (round != null) {
                    detail.append("{").append("round").append(":")
                            .append(String.valueOf(pos + 1))
                            .append(", ").append("detail").append(":")
                            .append("{");

                    int detCount = round.size();
                    for (int index = 0; index < detCount; ++index) {
                        if (index != 0) {
                            detail.append(",");
                        }
                        detail.append(round.get(index));
                    }
                    detail.append("}").append("}");
                }
            }
        }
        return detail.append("}").toString();
    }

    /**
     * page event listener
     */
    public interface PageEventListener {
        /**
         * Implemented in setUpWebView(), where each call records one round entry and uploads the
         * report.
         */
        void onLoadResult(int statusCodeOfTheEvent, String errorDescription);
    }

    /**
     * js base interface for hwop object, notice the callback function for the auth,
     * etc.
     */
    class HWOPJavascriptInterface {
        /**
         * Page script calls these methods on a background thread, not the UI thread. Each one only
         * sends a handler message or reads cached data.
         */
        @JavascriptInterface
        public void show() {
            handler.sendEmptyMessage(4);
        }

        @JavascriptInterface
        public String getAuthInfo() {
            // Returns JSON text, or null when there is no login account, the package name is
            // empty, or JSON building fails. As a side effect it sets serviceToken.
            return buildAuthInfo();
        }

        @JavascriptInterface
        public void authCancel(String reason) {
            HwIdLog.debug("SignInWebAuthHelper", "js call authCancel", true);
            // The reason text is received but not forwarded. Message 14 is distinct from message
            // 1, the request-failure signal.
            handler.sendEmptyMessage(14);
        }

        private String buildAuthInfo() {
            String authInfo = null;
            if (AccountMemCache.getInstance(context).getLoginAccount() == null) {
                return authInfo;
            }

            // The account's service token as it stands, from which the app's service token is built.
            String accountServiceToken = AccountMemCache.getInstance(context).getLoginAccount().getServiceToken();

            if (TextUtils.isEmpty(packageName)) {
                return authInfo;
            }

            // The app-specific token is kept in the field as well as sent, because
            // requestClientCredential() reads it later.
            serviceToken = AppServiceTokenBuilder.build(accountServiceToken, packageName);

            String deviceType =
                    LocalDeviceInfo.getDeviceType(context,
                            LocalDeviceInfo.getDeviceId(context));
            String deviceId = LocalDeviceInfo.getDeviceId(context);
            String siteId =
                    String.valueOf(AccountMemCache.getInstance(context).getLoginAccount().getSiteId());
            JSONObject json = new JSONObject();
            try {
                json.put("deviceType", deviceType);
                json.put("packageName", packageName);
                json.put("reqClientType", "");
                json.put("loginChannel", "90000100");
                json.put("deviceId", deviceId);
                json.put("serviceToken", serviceToken);
                json.put("siteId", siteId);
                HwIdLog.debug("SignInWebAuthHelper", "mAuthInfoString", true);
                return json.toString();
            } catch (JSONException e) {
                HwIdLog.warn("SignInWebAuthHelper", "JSONException", true);
            }

            return authInfo;
        }
    }

    class UserInfoCallback implements ResultCallback {

        /**
         * The fetched data is not read here; success simply moves on to saving the token bundle.
         */
        @Override
        public void onSuccess(Bundle result) {
            saveTokenInfo();
        }

        @Override
        public void onFailure(ErrorStatus error) {
            HwIdLog.debug("SignInWebAuthHelper", "GetUserInfo==onError", true);
            notifyCancel();
        }
    }

    class SignInCallback extends AuthCallbackBase {

        public SignInCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle result) {
            // Success sends message 11; per the comment below, the caller's handling of that
            // message leads to requestUserInfo().
            handler.sendEmptyMessage(11);
        }

        @Override
        public void onError(Bundle result) {
            // Only a request that succeeded and carries error code 70002015 or 70002016 enters the
            // device-binding branch. Every other case sends message 11, like success.
            boolean isRequestSuccess = result.getBoolean("isRequestSuccess", false);
            ErrorStatus error = result.getParcelable("requestError");
            if (!isRequestSuccess || (error == null) ||
                    ((70002015 != error.getErrorCode()) &&
                            (70002016 != error.getErrorCode()))) {
                // Message 11 is sent on success and on this fallback path alike; its handler goes on
                // to requestUserInfo().
                handler.sendEmptyMessage(11);
            } else {
                // bindDeviceFlag defaults to 2 when the key is absent, which takes the
                // account-removal branch. A flag of 0 or 1 gives message 10, and 70002076 gives
                // message 13.
                int bindDeviceFlag = result.getInt("bindDeviceFlag", 2);
                HwIdLog.debug("SignInWebAuthHelper", "bindDeviceFlag = " + bindDeviceFlag, true);
                if (bindDeviceFlag == 1 || bindDeviceFlag == 0) {
                    handler.sendEmptyMessage(10);
                } else if (bindDeviceFlag == 70002076) {
                    handler.sendEmptyMessage(13);
                } else {
                    // context is the field inherited from AuthCallbackBase
                    AccountStorageProvider.getAccountStorage(context)
                            .removeAccount(context, account.getAccountName(), null,
                                    new AccountOperationCallback(context) {
                                        @Override
                                        public void onFinished() {
                                            // Message 9, the same one startSignIn() sends when no
                                            // account is present, is sent only after the removal
                                            // reports it has finished.
                                            handler.sendEmptyMessage(9);
                                        }
                                    });
                }
            }
        }
    }
}
