/*
 * Sends one GwHttpRequest on an AsyncTask worker and reports to a LoginCallback from
 * onPostExecute. sendRequest stamps request and response times around a blocking HttpCall, then
 * records the op-log bundle unless the result is 3xx or 5xx or the request's error code is 1007 or
 * 3050. handleResult routes 200 to onSuccess, 400 to onError or onFailure, and every other code to
 * onFailure.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.os.AsyncTask;
import android.os.Bundle;

import java.net.HttpURLConnection;

public class GwRequest extends AsyncTask {
    private LoginCallback listener;

    private GwHttpRequest request;

    public GwRequest(GwHttpRequest request, LoginCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeRequest((GwHttpRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((HttpCallResponse) result);
    }

    /**
     * The varargs are ignored; the request given to the constructor is the one sent.
     */
    protected HttpCallResponse executeRequest(GwHttpRequest... params) {
        return sendRequest();
    }

    protected void handleResult(HttpCallResponse response) {
        super.onPostExecute(response);
        int code = response.getResultCode();
        HwIdLog.info("GwRequest", "GwRequest: code=" + code, true);
        String responseBody = response.getBodyText();
        if (code == HttpURLConnection.HTTP_OK) {
            // onSuccess receives null when the body is empty or not JSON.
            this.listener.onSuccess(GwRequestUtils.parseResponse(responseBody));
        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            // A 400 whose body does not parse goes to onFailure with 3011; otherwise onError gets
            // the error code, 2005 when missing or not numeric, with the raw body and any
            // authorize_url.
            Bundle resp = GwRequestUtils.parseResponse(responseBody);
            if (resp == null) {
                this.listener.onFailure(new ErrorReturn(3011, response.getMessage(), "", ""));
            } else {
                int errCode = GwRequestUtils.getErrorCode(resp, 2005);
                int subErrCode = GwRequestUtils.getSubErrorCode(resp);
                HwIdLog.info("GwRequest", "GwRequest: errCode = " + errCode + " subErrCode = " + subErrCode, true);
                String authUrl = resp.getString("authorize_url", "");
                HwIdLog.info("GwRequest", "authUrl: " + authUrl, false);
                ErrorReturn error = new ErrorReturn(errCode, "OAuth server response error", responseBody, authUrl);
                this.listener.onError(error);
            }
        } else {
            String errDescription = response.getMessage();
            this.listener.onFailure(new ErrorReturn(code, errDescription, "", ""));
        }

    }

    private HttpCallResponse sendRequest() {
        this.request.setRequestTime(DeviceUtils.getCurrentTime());
        HttpCall httpCall = HttpCall.create(this.request);
        HttpCallResponse response = httpCall.call(false);
        this.request.setResponseTime(DeviceUtils.getCurrentTime());
        if (GwRequestUtils.isRedirectOrServerError(response.getResultCode())) {
            HwIdLog.error("GwRequest", "response.getCode() " + response.getResultCode() + " no oplog", true);
        } else {
            // buildOpLogBundle returns null when no op-log entry was added, and that null is
            // passed on as is.
            if (this.request.getErrorCode() != 1007 &&
                    this.request.getErrorCode() != 3050) {
                OpLogUploader.recordBundleOpLog(this.request.buildOpLogBundle(CoreApplication.getAppContext()),
                        CoreApplication.getAppContext());
            }
        }

        return response;
    }
}
