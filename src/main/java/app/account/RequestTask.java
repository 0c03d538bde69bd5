/*
 * Runs a BaseRequest on an AsyncTask, taking session data from the cached login account or, when
 * there is none, the cached temporary account. The worker checks the network, sends the request
 * through doRequest and classifies the outcome in handleResponseError; an expired session leads to
 * one renewal through a ServiceTokenAuthRequest and, if that succeeds, the request is sent again,
 * while an invalid token clears the session cache, may check the device binding and sets the
 * account flag. sessionInvalidated limits renewal to one attempt per task. The result Bundle goes
 * to the callback on the worker thread when deferCallback was called, otherwise from
 * onPostExecute.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;

public class RequestTask extends AsyncTask {
    private String accountName;

    /**
     * Set only by checkDevice; its bindDeviceFlag is merged into the callback result last.
     */
    private Bundle extraBundle;

    private BaseRequest request;

    private boolean sessionInvalidated = false;

    private String serviceToken;

    private String sessionId;

    private int siteId;

    private AuthCallbackBase callback;

    private Context context;

    /**
     * Session recovery hooks: onFinish renews an expired session, onStart resends after a renewal,
     * and onProgress handles an invalid token with the code to store.
     */
    private ProgressListener sessionCallback = new ProgressListener() {
        @Override
        public void onFinish() {
            HwIdLog.info("RequestTask", "onSessionInvalid", true);
            clearSession(RequestTask.this.userId);
            // The flag is set before renewal. If the renewal or the resent request reports expiry
            // again, doRequest and handleResponseError then stop instead of renewing in a loop.
            RequestTask.this.sessionInvalidated = true;
            RequestTask.this.requestNewSessionId();
        }

        @Override
        public void onStart() {
            HwIdLog.info("RequestTask", "onSessionValid", true);
            // Runs on the thread that called requestNewSessionId, which inside executeRequest is
            // the worker, so the resend also finishes before the callback.
            RequestTask.this.doRequest(RequestTask.this.request);
            RequestTask.this.handleResponseError(RequestTask.this.request);
        }

        @Override
        public void onProgress(int code) {
            HwIdLog.info("RequestTask", "onTokenInvalid", true);
            // The code is stored on the main request unless that request is itself a
            // ServiceTokenAuthRequest.
            if (!(RequestTask.this.request instanceof ServiceTokenAuthRequest)) {
                RequestTask.this.request.setResponseCode(code);
            }
            clearSession(RequestTask.this.userId);
            // The device check is another doRequest on this thread; it stores bindDeviceFlag in
            // extraBundle for invokeCallback.
            if (!RequestTask.this.skipDeviceCheck) {
                RequestTask.this.checkDevice();
            }
            saveTokenInvalidStatus();
        }

        private void clearSession(String userId) {
            SessionCache.getInstance().clear();
        }

        private void saveTokenInvalidStatus() {
            HwIdLog.info("RequestTask", "saveTokenInvalidStatus", true);
            // After this the flag is "1", and requestNewSessionId renews only while
            // AccountTools.isFlagOff returns true.
            AccountTools.setAccountFlag(RequestTask.this.context, "1");
        }
    };

    private boolean skipDeviceCheck = false;

    /**
     * Read by executeRequest and handleResult with opposite tests, so the callback runs on the
     * worker when true and in onPostExecute when false.
     */
    private boolean callbackPending = false;

    private StateListener listener;

    private String userId;

    /**
     * Takes effect only if called before executeRequest reaches its callbackPending check.
     */
    public void deferCallback() {
        this.callbackPending = true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeRequest((BaseRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleResult((HttpCallResponse) obj);
    }

    /**
     * Collects request, callback and account fields; build() may replace the account fields with
     * the cached login or temporary account.
     */
    public static final class Builder {
        private String accountName = null;
        private AuthCallbackBase callback;
        private Context context;
        private StateListener listener;
        private BaseRequest request;
        private String serviceToken;
        private boolean skipDeviceCheck = false;
        private int siteId = 0;
        private String sessionId;
        private String userId;

        /**
         * If any argument is null nothing is stored, and build() returns an empty task whose run
         * sends nothing and calls no callback.
         */
        public Builder(Context context, BaseRequest baseRequest, AuthCallbackBase baseRequestCallback) {
            if (context == null || baseRequest == null || baseRequestCallback == null) {
                HwIdLog.info("RequestTask", "context is null or request is null or callback is null", true);
            } else {
                this.context = context.getApplicationContext();
                this.request = baseRequest;
                this.callback = baseRequestCallback;
            }
        }

        /**
         * A null account leaves earlier values untouched.
         */
        public Builder fromAccount(HwAccount hwAccount) {
            if (hwAccount != null) {
                this.accountName = hwAccount.getAccountName();
                this.serviceToken = hwAccount.getServiceToken();
                this.sessionId = hwAccount.getSessionId();
                this.siteId = hwAccount.getSiteId();
                this.userId = hwAccount.getUserId();
            }
            return this;
        }

        /**
         * Only name and site are set; build() fills in session id and token when the name matches
         * a cached account.
         */
        public Builder withSession(String accountName, int siteId) {
            this.accountName = accountName;
            this.siteId = siteId;
            return this;
        }

        public Builder setSkipDeviceCheck(boolean skipDeviceCheck) {
            this.skipDeviceCheck = skipDeviceCheck;
            return this;
        }

        public RequestTask build() {
            if (this.context == null) {
                return new RequestTask();
            }
            // The temporary account is consulted only when no login account exists, so a login
            // account with another name leaves the builder's own values in place.
            HwAccount loginAccount = AccountMemCache.getInstance(this.context).getLoginAccount();
            if (loginAccount != null) {
                // An empty name matches any account and the comparison ignores case, e.g. "ABC"
                // matches "abc".
                if (TextUtils.isEmpty(this.accountName) || this.accountName.equalsIgnoreCase(loginAccount.getAccountName())) {
                    this.accountName = loginAccount.getAccountName();
                    this.userId = loginAccount.getUserId();
                    this.siteId = loginAccount.getSiteId();
                    this.sessionId = loginAccount.getSessionId();
                    this.serviceToken = loginAccount.getServiceToken();
                }
            } else {
                HwAccount tempAccount = AccountMemCache.getInstance(this.context).getTempAccount();
                if (tempAccount != null && (TextUtils.isEmpty(this.accountName) || this.accountName.equalsIgnoreCase(tempAccount.getAccountName()))) {
                    this.accountName = tempAccount.getAccountName();
                    this.userId = tempAccount.getUserId();
                    this.siteId = tempAccount.getSiteId();
                    this.sessionId = tempAccount.getSessionId();
                    this.serviceToken = tempAccount.getServiceToken();
                }
            }
            return new RequestTask(this.context, this.userId, this.accountName, this.serviceToken, this.sessionId, this.siteId, this.request, this.callback, this.listener, this.skipDeviceCheck);
        }
    }

    private RequestTask() {
    }

    private RequestTask(Context context, String userId, String accountName, String serviceToken, String sessionId, int siteId, BaseRequest baseRequest, AuthCallbackBase baseRequestCallback, StateListener stateListener, boolean skipDeviceCheck) {
        this.context = context;
        this.userId = userId;
        this.accountName = accountName;
        this.serviceToken = serviceToken;
        this.sessionId = sessionId;
        this.siteId = siteId;
        this.request = baseRequest;
        this.callback = baseRequestCallback;
        this.skipDeviceCheck = skipDeviceCheck;
        this.listener = stateListener;
    }

    /**
     * Without network the request only gets response code 1007 and no error handling runs. The
     * return value is always null, so results travel in the request's own state.
     */
    protected HttpCallResponse executeRequest(BaseRequest... requests) {
        HwIdLog.info("RequestTask", "doInBackground...", true);
        if (this.context != null && this.request != null) {
            if (!DeviceUtils.isNetworkAvailable(this.context)) {
                this.request.setResponseCode(1007);
            } else {
                doRequest(this.request);
                handleResponseError(this.request);
            }
            if (this.callbackPending) {
                invokeCallback();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            HwIdLog.info("RequestTask", "onPreExecute", true);
            this.listener.onDone();
        }
    }

    /**
     * The response argument is not read; invokeCallback reads this.request instead.
     */
    protected void handleResult(HttpCallResponse response) {
        if (!this.callbackPending) {
            invokeCallback();
        }
        if (this.listener != null) {
            HwIdLog.info("RequestTask", "onPostExecute", true);
            this.listener.onCancel();
        }
    }

    /**
     * A value of 0 or below is replaced by the device's site id; a positive one already set on the
     * request is kept.
     */
    private void setSiteId(BaseRequest baseRequest) {
        HwIdLog.info("RequestTask", "setRequestSiteId", true);
        if (baseRequest.getSiteId() <= 0) {
            baseRequest.setSiteId(DeviceUtils.getSiteId(this.context));
        }
        HwIdLog.info("RequestTask", "request siteId:" + baseRequest.getSiteId(), true);
    }

    /**
     * Sends baseRequest, or this.request when null, between request and response time stamps. A
     * 3009 result starts renewal, unless one already happened, and returns at once without the
     * response time or op-log record; any other outcome records the report bundle.
     */
    private BaseRequest doRequest(BaseRequest baseRequest) {
        // With rounds = 1 the loop body runs once, as round 0. A 200 or any code other than 3009
        // ends it.
        int rounds = 1;
        if (baseRequest == null) {
            baseRequest = this.request;
        }
        setSiteId(baseRequest);
        baseRequest.setReqTime(DeviceUtils.getCurrentTime());
        int timeout = baseRequest.getTimeout();
        for (int round = 0; round < rounds; round++) {
            HwIdLog.info("RequestTask", "doRequest:" + round, true);
            RequestPackager requestPackager = new RequestPackager(this.context, baseRequest, round);
            HttpCall httpCall = HttpCall.createWithTimeout(requestPackager, timeout);
            HttpCallResponse response = httpCall.call(true);
            if (response.getResultCode() == 200) {
                break;
            } else if (response.getResultCode() == 3009) {
                if (!this.sessionInvalidated) {
                    this.sessionCallback.onFinish();
                }
                return baseRequest;
            }
        }
        baseRequest.setRspTime(DeviceUtils.getCurrentTime());
        // The report is skipped for response code 1007 or 3050 and whenever shouldCache is false.
        if (!(baseRequest.getResponseCode() == 1007 || baseRequest.getResponseCode() == 3050 || !baseRequest.shouldCache())) {
            Bundle reportBundle = baseRequest.buildReportBundle(this.context);
            OpLogUploader.recordBundleOpLog(reportBundle, this.context);
        }
        return baseRequest;
    }

    /**
     * Renewal is skipped, and the invalid-token path runs with 3050, when there is no session id,
     * the account flag is not off or the renewal request is invalid. Otherwise result 0 resends
     * the original request, and any other result goes through handleResponseError for the renewal
     * request.
     */
    private void requestNewSessionId() {
        HwIdLog.info("RequestTask", "doGetNewSeesionIDRequest", true);
        ServiceTokenAuthRequest sessionRequest = new ServiceTokenAuthRequest(this.context, this.sessionId, this.siteId, null);
        if (TextUtils.isEmpty(this.sessionId) || !AccountTools.isFlagOff(this.context) || !sessionRequest.isValid()) {
            HwIdLog.info("RequestTask", "token is invalid in local, return directly", true);
            this.sessionCallback.onProgress(3050);
        } else {
            doRequest(sessionRequest);
            HwIdLog.info("RequestTask", "get new Session ok.:" + sessionRequest.getResultCode(), true);
            if (sessionRequest.getResultCode() == 0) {
                this.sessionCallback.onStart();
            } else {
                handleResponseError(sessionRequest);
            }
        }
    }

    /**
     * Only the first matching branch runs: 0 calls onBeforeSend on this.request, a token error
     * takes the invalid-token path with 3000, and an expiry renews unless renewal already
     * happened, in which case it returns early. HTTP failures are reported as events, local ones
     * under one id and the rest, except response code 3050, under another.
     */
    private void handleResponseError(BaseRequest baseRequest) {
        if (baseRequest.getResultCode() == 0) {
            this.request.onBeforeSend(this.context);
        } else if (baseRequest.isTokenError()) {
            this.sessionCallback.onProgress(3000);
        } else if (baseRequest.isTokenExpired()) {
            if (this.sessionInvalidated) {
                HwIdLog.info("RequestTask", "break SessionInvalid", true);
                return;
            } else {
                HwIdLog.info("RequestTask", "onRequestFinished SessionInvalid", true);
                this.sessionCallback.onFinish();
            }
        } else if (baseRequest.isHttpFailure() && baseRequest.isLocalError()) {
            HwIdLog.info("RequestTask", "is Http error", true);
            EventReporter.report("RequestTask", 907114000, this.context, "" + baseRequest.getResponseCode(), baseRequest.getErrorDesc(), baseRequest.getTraceInfo());
        } else if (baseRequest.getResponseCode() != 3050 && baseRequest.isHttpFailure()) {
            EventReporter.report("RequestTask", 907114003, this.context, "" + baseRequest.getResponseCode(), baseRequest.getErrorDesc(), baseRequest.getTraceInfo());
        }
        // Reported in addition to any branch above, with the error prefix before the description;
        // the early return skips it.
        if (isSessionErrorCode(baseRequest.getErrorCode())) {
            EventReporter.report("RequestTask", 907114200, this.context, "" + baseRequest.getErrorCode(), baseRequest.getErrorPrefix() + baseRequest.getErrorDesc(), baseRequest.getTraceInfo());
        }
    }

    /**
     * Starts from the request's log bundle; the data bundle is merged only for result 0, and
     * extraBundle is merged last, so its bindDeviceFlag overrides a key of the same name.
     */
    private void invokeCallback() {
        HwIdLog.info("RequestTask", "onCallback", true);
        if (this.request != null) {
            Bundle resultBundle = this.request.buildLogBundle();
            if (this.request.getResultCode() == 0) {
                resultBundle.putAll(this.request.getBundle());
            }
            if (this.extraBundle != null) {
                resultBundle.putAll(this.extraBundle);
            }
            if (this.callback != null) {
                this.callback.dispatchResult(resultBundle);
            }
        }
    }

    /**
     * Without a service token no request is sent and bindDeviceFlag stays 2; otherwise it is
     * whatever the check request reports. extraBundle is replaced on every call.
     */
    private void checkDevice() {
        HwIdLog.info("RequestTask", "doCheckDeviceRequst", true);
        int bindDeviceFlag = 2;
        CheckDeviceRequest checkDeviceRequest = new CheckDeviceRequest(this.context, this.accountName, null);
        if (!TextUtils.isEmpty(this.serviceToken)) {
            doRequest(checkDeviceRequest);
            HwIdLog.info("RequestTask", "set checkDeviceRequest result Bundle", true);
            bindDeviceFlag = checkDeviceRequest.getBindDeviceFlag();
        }
        this.extraBundle = new Bundle();
        this.extraBundle.putInt("bindDeviceFlag", bindDeviceFlag);
    }

    /**
     * Membership test over a fixed set of server error codes; any other value, including 0 and -1,
     * returns false.
     */
    public static boolean isSessionErrorCode(int errorCode) {
        if (70001201 == errorCode || 70001401 == errorCode || 70002017 == errorCode || 70002018 == errorCode || 70002030 == errorCode || 70002001 == errorCode || 70002005 == errorCode || 70002008 == errorCode || 70002028 == errorCode || 70002033 == errorCode || 70002039 == errorCode || 70002043 == errorCode || 70002053 == errorCode || 70002067 == errorCode || 70002073 == errorCode || 70006001 == errorCode || 70006002 == errorCode || 70006003 == errorCode || 70006004 == errorCode || 70006005 == errorCode || 70006009 == errorCode) {
            return true;
        }
        return false;
    }
}
