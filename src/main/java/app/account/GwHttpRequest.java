/*
 * Base for form-encoded POST calls to an OAuth gateway: a subclass sets url and returns its fields
 * from getParams, and getRequestBody encodes them as UTF-8 form data. onFail turns a thrown
 * exception or the HTTP code into statusCode and a result code, parsing a 200 or 400 JSON body to
 * capture the server's error code and description. addOpLog appends one formatted entry per call
 * to the list for a given round, and buildOpLogBundle flattens all rounds into an op-log Bundle.
 * These steps share instance state, so one instance serves one request, and the readers see only
 * what onFail and addOpLog have already stored.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class GwHttpRequest implements HttpCallSpec {

    /**
     * Counts entries across all rounds and is pre-incremented, so the first entry logs times 1.
     */
    private int opIndex = 0;

    protected String url;

    /**
     * Stays -1 until parseResponseBody finds an error key; putErrorCode treats -1, and addOpLog
     * any value of 0 or below, as no server error.
     */
    private int errorCode = -1;

    private String errorDescription;

    /**
     * Written by buildErrorCode during addOpLog, and reported as the error when buildOpLogBundle
     * sees a failing status.
     */
    private String errorCodeString;

    /**
     * Indexed by round number; each inner list holds the formatted entries of that round.
     */
    private ArrayList<ArrayList<String>> opDetailRounds = new ArrayList<ArrayList<String>>();

    private String requestTime;

    private String responseTime;

    /**
     * Starts at 200 and is changed in onFail: to the HTTP code, or to the code of the exception.
     */
    private int statusCode = HttpURLConnection.HTTP_OK;

    @Override
    public String getUrl() {
        return this.url;
    }

    private String getRequestTime() {
        return this.requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private void setErrorDescription(String errorDesc) {
        this.errorDescription = errorDesc;
    }

    private String getErrorDescription() {
        return this.errorDescription;
    }

    private String getResponseTime() {
        return this.responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    /**
     * Returns an empty string when no round was logged, which makes buildOpLogBundle return null;
     * otherwise two rounds give {{round:1, detail:{...}},{round:2, detail:{...}}}.
     */
    private String buildOpDetail() {
        String opDetail;
        if (this.opDetailRounds.isEmpty()) {
            opDetail = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            int opRoundSize = this.opDetailRounds.size();
            if (opRoundSize > 0) {
                for (int i = 0; i < opRoundSize; i++) {
                    this.appendRound(i, sb);
                }
            }

            sb.append("}");
            opDetail = sb.toString();
        }

        return opDetail;
    }

    /**
     * A null round writes nothing but its separating comma; entries inside a round are joined by
     * commas with none trailing.
     */
    private void appendRound(int i, StringBuilder sb) {
        ArrayList<String> opRound = this.opDetailRounds.get(i);
        if (i != 0) {
            sb.append(",");
        }

        if (opRound != null) {
            sb.append("{round:" + String.valueOf(i + 1) + ", detail:{");
            int len = opRound.size();

            for (int j = 0; j < len; ++j) {
                if (j != 0) {
                    sb.append(",");
                }

                String op = opRound.get(j);
                sb.append(op);
            }

            sb.append("}}");
        }

    }

    /**
     * Any status other than 200, 307 or 304 counts, including the local codes onFail stores from
     * exceptions, such as 3503 for UnknownHostException.
     */
    private boolean isHttpError() {
        return HttpURLConnection.HTTP_OK != this.getStatusCode() &&
                307 != this.getStatusCode() &&
                HttpURLConnection.HTTP_NOT_MODIFIED != this.getStatusCode();
    }

    /**
     * siteID is read through the application context, while the version name in the url uses the
     * passed context.
     */
    public Bundle buildOpLogBundle(Context context) {
        Bundle bundle = null;
        String opDetail = this.buildOpDetail();
        boolean isOpLogEmpty = TextUtils.isEmpty(opDetail);
        if (!isOpLogEmpty) {
            bundle = new Bundle();
            bundle.putString("opID", "0");
            bundle.putString("reqTime", this.getRequestTime());
            bundle.putString("rspTime", this.getResponseTime());
            bundle.putString("opDetail", opDetail);
            String url = this.buildUrl(context);
            bundle.putString("url", url);
            bundle.putInt("siteID", DeviceUtils.getSiteId(CoreApplication.getAppContext()));
            int errorCode = this.getStatusCode();
            // Because isHttpError covers every status but 200, 307 and 304, the else branch runs
            // only for those three; e.g. status 200 with a parsed errorCode of 1101 reports error
            // "1101".
            if (1008 == errorCode ||
                    1005 == errorCode ||
                    3008 == errorCode ||
                    this.isHttpError()) {
                bundle.putBoolean("isRequestException", true);
                bundle.putString("error", this.errorCodeString);
            } else {
                this.putErrorCode(bundle, errorCode);
            }
        }

        return bundle;
    }

    /**
     * Prefers the server code from the body; when none was parsed, status 304 for instance is
     * reported as "304".
     */
    private void putErrorCode(Bundle bundle, int errorCode) {
        if (-1 != this.getErrorCode()) {
            bundle.putString("error", String.valueOf(this.getErrorCode()));
        } else {
            bundle.putString("error", String.valueOf(errorCode));
        }

        bundle.putBoolean("isRequestException", false);
    }

    /**
     * Used only for the url stored in the op-log Bundle.
     */
    private String buildUrl(Context context) {
        return this.getUrl()
                + "?Version=26500"
                + "&cVersion=" + PackageUtils.getVersionName(context);
    }

    /**
     * A null or empty field map still yields a body, of zero bytes, under the same form content
     * type.
     */
    @Override
    public RequestBody getRequestBody() {
        Map params = this.getParams();
        boolean isParamValid = params != null && params.size() > 0;
        RequestBody entity;
        if (isParamValid) {
            entity = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), encodeParams(params, "UTF-8"));
        } else {
            entity = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), new byte[0]);
        }

        return entity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    /**
     * The map's iteration order sets the order of the pairs in the body.
     */
    abstract Map<String, String> getParams();

    /**
     * Each key and value is URL-encoded and followed by '&', so the body keeps a trailing
     * ampersand: fields a=1 and b="x y" encode as a=1&b=x+y& in map order. An unsupported charset
     * is logged and gives an empty body.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();

        try {
            Set encodedPairs = params.entrySet();
            Iterator iterator = encodedPairs.iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                encodedParams.append(URLEncoder.encode((String) entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode((String) entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }

            HwIdLog.info("GwHttpRequest", "encodedParams length: " + encodedParams.length(), false);
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error("GwHttpRequest", "encodeBodyParams UnsupportedEncodingException", true);
            return new byte[0];
        }
    }

    private int getStatusCode() {
        return this.statusCode;
    }

    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The subclass checks must come before the IOException branch, because SSLHandshakeException,
     * ConnectException, UnknownHostException and SocketTimeoutException all extend IOException and
     * would otherwise map to 1005. Non-IO exceptions get 3001, and the message keeps only the
     * class name.
     */
    private HttpCallResponse handleException(HttpCallResponse response, Exception exception) {
        if (exception instanceof SessionExpiredException) {
            response.setResultCode(3009);
        } else if (exception instanceof SSLHandshakeException) {
            response.setResultCode(3008);
        } else if (exception instanceof ConnectException) {
            response.setResultCode(1005);
        } else if (exception instanceof UnknownHostException) {
            response.setResultCode(3503);
        } else if (exception instanceof SocketTimeoutException) {
            response.setResultCode(1008);
        } else if (exception instanceof IOException) {
            response.setResultCode(1005);
        } else {
            response.setResultCode(3001);
        }

        String message = "exception ," + exception.getClass().getName();
        response.setMessage(message);
        return response;
    }

    /**
     * The body is decoded only to log its length. An exception sets statusCode to the mapped
     * result code; otherwise statusCode is the HTTP code, only 200 and 400 bodies are parsed, and
     * any other code becomes the result code unchanged.
     */
    @Override
    public void onFail(HttpCallResponse response) {
        String responseContent = null;

        try {
            responseContent = new String(response.body.toByteArray(), "UTF-8");
            boolean isResponseBodyEmpty = TextUtils.isEmpty(responseContent);
            if (!isResponseBodyEmpty) {
                HwIdLog.error("GwHttpRequest", "responseXMLContent length=" + responseContent.length(), false);
            }
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error("GwHttpRequest", "responseXMLContent UnsupportedEncodingException", true);
        }
        if (null != response.getException()) {
            this.setStatusCode(this.handleException(response, response.getException()).getResultCode());
        } else {
            int httpcode = response.getHttpCode();
            this.setStatusCode(httpcode);
            if (200 == httpcode || 400 == httpcode) {
                parseResponseBody(response);
            } else {
                response.setResultCode(httpcode);
            }
        }
    }

    /**
     * An empty or non-JSON body sets both codes to 3011. A body with an error key makes the result
     * 400 even on HTTP 200, storing its code (2005 when missing or not numeric) and its
     * description; otherwise the result is 200.
     */
    private void parseResponseBody(HttpCallResponse response) {
        String responseBody = response.getBodyText();
        Bundle resp = GwRequestUtils.parseResponse(responseBody);
        if (resp == null) {
            response.setHttpCode(3011);
            response.setResultCode(3011);
        } else {
            if (GwRequestUtils.hasError(resp)) {
                response.setResultCode(400);
                int errCode = GwRequestUtils.getErrorCode(resp, 2005);
                String errDescription = resp.getString("error_description", "");
                this.setErrorCode(errCode);
                this.setErrorDescription(errDescription);
            } else {
                response.setResultCode(200);
            }
        }
    }

    /**
     * The sub-error digits are appended, not added: errorCode 1101 with sub_error 10 gives
     * "110110", and with no sub_error the string is errorCode alone, "-1" when nothing was parsed.
     */
    private String buildErrorCode(HttpCallResponse response) {
        Bundle resp = GwRequestUtils.parseResponse(response.getBodyText());
        String errCodeStr = String.valueOf(this.errorCode);
        int subErrCode = 0;
        if (resp != null) {
            subErrCode = GwRequestUtils.getSubErrorCode(resp);
        }

        if (subErrCode != 0) {
            errCodeStr = errCodeStr + String.valueOf(subErrCode);
        }

        this.errorCodeString = errCodeStr;
        return errCodeStr;
    }

    /**
     * round may be at most the number of rounds already stored; a larger value makes ArrayList.add
     * throw IndexOutOfBoundsException.
     */
    public void addOpLog(int round, HttpCallResponse response) {
        ArrayList<String> opRound = null;
        if (round < this.opDetailRounds.size()) {
            opRound = this.opDetailRounds.get(round);
        }

        if (opRound == null) {
            opRound = new ArrayList<String>();
            this.opDetailRounds.add(round, opRound);
        }

        int code = response.getResultCode();
        String msg = response.getMessage();
        // The substituted code only feeds the 3xx/5xx check below; the logged code comes from
        // buildErrorCode, while msg becomes the server's error_description.
        if ((code == 200 || code == 400) && this.errorCode > 0) {
            code = this.errorCode;
            msg = this.getErrorDescription();
        }

        // 3xx and 5xx results add no entry and leave opIndex unchanged.
        if (GwRequestUtils.isRedirectOrServerError(code)) {
            HwIdLog.error("GwHttpRequest", "code " + code + " no oplog", true);
        } else {
            String opDetail = String.format(
                    Locale.ENGLISH,
                    "{times : %d, code : %s, msg : %s, dstip : %s, elapsed : %s, conn : %s}",
                    ++this.opIndex,
                    this.buildErrorCode(response),
                    msg,
                    "",
                    response.getTotalTime(),
                    response.getReceiveTime());
            opRound.add(opDetail);
        }

    }
}
