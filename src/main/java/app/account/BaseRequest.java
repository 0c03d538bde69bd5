/*
 * Base for requests to the account server, which subclasses complete with a base URL, a packed
 * body and a parser for the answer. RequestPackager drives one attempt: it reads the URL, request
 * type and body from here, then hands the outcome back to handleResponse or mapException and to
 * recordAttempt. Those calls fill responseCode, resultCode, errorCode and errorDesc, which the
 * token and failure checks read, and a per-round list of attempt records. buildLogBundle,
 * buildReportBundle and getTraceInfo turn that state into bundles and strings for logs and event
 * reports.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import okhttp3.RequestBody;

public abstract class BaseRequest {
    /**
     * Set by handleResponse to the HTTP code, or by mapException to a local failure code such as
     * 1008.
     */
    protected int responseCode;
    /**
     * Filled by parseResult from the resultCode attribute of a result tag; isTokenExpired and
     * isTokenError compare it.
     */
    protected int resultCode;
    protected int errorCode;
    protected String errorDesc;
    protected String tgc;
    /**
     * Counter behind the "times" value of each attempt record; setAttemptCount overwrites it.
     */
    protected int attemptCount;
    private int siteId;
    private boolean enabled;
    private boolean suppressErrors;
    /**
     * Read by RequestPackager to pick the body and Content-Type, and by handleResponse, where
     * URLType sends a 200 body to onUrlResponse instead of parseXmlContent.
     */
    private ResponseType requestType;
    /**
     * Read only by handleResponse: Stream hands the raw body to onStreamResponse and skips all
     * text decoding, whatever the request type.
     */
    private ResponseType responseType;
    /**
     * Indexed by round; each inner list holds one formatted record per attempt in that round, and
     * buildOpDetail joins them.
     */
    private ArrayList<ArrayList<String>> opDetailList;
    /**
     * Only read into the log bundle under UIHandlerErrCodeList; addErrorCode appends, and
     * duplicates stay.
     */
    private ArrayList<Integer> errorCodes;
    private boolean uiHandlerAllErrCode;
    private boolean ignoreTokenErr;
    protected int authType;
    private static String versionName;
    /**
     * Set only by setSiteId; while it is null or empty, getRequestUrl uses the base URL alone.
     */
    private String requestUrl;
    private String reqTime;
    private String rspTime;
    /**
     * Zero unless setTimeout is called; nothing in this class reads it besides getTimeout.
     */
    private int timeout;

    public enum ResponseType {
        XMLType,
        URLType,
        JSONType, Stream,
        FileType;
    }

    static {
        BaseRequest.versionName = VersionManagerAccess.getVersionManager().getVersion();
    }

    /**
     * responseCode starts at 200, so it reads as success until a response says otherwise.
     * resultCode and errorCode start at -1, meaning not set, which putErrorInfo relies on.
     * authType 1 selects the digest Authorization header in RequestPackager.
     */
    public BaseRequest() {
        this.responseCode = 200;
        this.resultCode = -1;
        this.errorCode = -1;
        this.attemptCount = 0;
        this.timeout = 0;
        this.opDetailList = new ArrayList<ArrayList<String>>();
        this.errorCodes = new ArrayList<Integer>();
        this.uiHandlerAllErrCode = false;
        this.ignoreTokenErr = false;
        this.enabled = true;
        this.suppressErrors = false;
        this.authType = 1;
        this.siteId = 0;
        this.requestType = ResponseType.XMLType;
        this.responseType = ResponseType.XMLType;
    }

    protected abstract String getLanguageCode(final Context context);

    public void setResponseType(final ResponseType responseType) {
        this.responseType = responseType;
    }

    public ResponseType getResponseType() {
        return this.responseType;
    }

    public void setRequestType(final ResponseType requestType) {
        this.requestType = requestType;
    }

    public ResponseType getRequestType() {
        return this.requestType;
    }

    protected String getAppKey() {
        synchronized (BaseRequest.class) {
            return AppConfig.appKey;
        }
    }

    protected String getAppSecret() {
        synchronized (BaseRequest.class) {
            return AppConfig.appSecret;
        }
    }

    /**
     * Looks up the QR server address for the site passed in, not the site stored by setSiteId.
     */
    protected String getQrServerUrl(final int siteId) {
        synchronized (BaseRequest.class) {
            return SiteCountryManager.getInstance().getQrServerUrl(siteId);
        }
    }

    /**
     * Text body for URLType and FileType requests: RequestPackager sends it instead of calling
     * packRequest, and a null or empty tag gives a zero-byte body.
     */
    protected String getRequestTag() {
        return null;
    }

    /**
     * When this returns non-null, RequestPackager sends it as the body unchanged and skips both
     * packRequest and getRequestTag.
     */
    protected RequestBody getRequestBody() {
        return null;
    }

    /**
     * Called by RequestPackager for every request type but URLType and FileType; an IOException
     * there is logged and gives an empty body, while the two unchecked exceptions are not caught
     * there.
     */
    protected abstract String packRequest() throws IllegalArgumentException, IllegalStateException, IOException;

    /**
     * Called from handleResponse with the UTF-8 text of a 200 answer unless the request is URLType
     * or the response is Stream; an XmlPullParserException there marks the response 1006 and an
     * IOException 1005.
     */
    protected abstract void parseXmlContent(final String content) throws XmlPullParserException, IOException;

    /** What a request writes inside its root tag, after the version. */
    protected interface XmlBody {
        void write(XmlSerializer serializer) throws IOException;
    }

    /**
     * Packs a request of the account server: its root tag around the version and what the body
     * writes.
     */
    protected static String packXml(final String root, final XmlBody body) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final XmlSerializer serializer = XmlHelper.newXmlSerializer(out);
        // Declares UTF-8, the same charset used to turn the stream back into a string below.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, root);
        // The version is always the first child of the root, before anything the body writes.
        XmlHelper.writeTextTag(serializer, "version", "26500");
        body.write(serializer);
        serializer.endTag(null, root);
        // endDocument closes any open tags and flushes the serializer, so the stream holds the
        // whole document before it is turned into a string.
        serializer.endDocument();
        return out.toString("UTF-8");
    }

    /**
     * Reads an answer of the account server tag by tag: the result code, error code and error text
     * that every answer carries, and each other start tag through readTag.
     */
    protected void parseResult(final String content) throws XmlPullParserException, IOException {
        final XmlPullParser parser = XmlHelper.newPullParser(content.getBytes("UTF-8"));
        // Walks every parse event and acts only on start tags; the branches that call nextText
        // leave the parser on the matching end tag, so next continues after it.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            final String tag = parser.getName();
            if ("result".equals(tag)) {
                // Only the attribute is read; any children of the result tag are still visited as
                // later events.
                this.resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
            } else if ("errorCode".equals(tag)) {
                this.errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
            } else if ("errorDesc".equals(tag)) {
                this.errorDesc = parser.nextText();
            } else {
                // Any other start tag, including the root, goes to readTag, where subclasses pick
                // out their own values.
                this.readTag(parser, tag);
            }
        }
    }

    /**
     * One start tag of an answer other than its result and error parts; an answer that carries
     * nothing else ignores them.
     */
    protected void readTag(final XmlPullParser parser, final String tag) throws XmlPullParserException, IOException {
    }

    /**
     * Gets the UTF-8 text of a 200 answer when the request type is URLType; the default ignores
     * it.
     */
    protected void onUrlResponse(final String content) {
    }

    /**
     * Gets the undecoded body, its content length and its Last-Modified value for a 200 answer
     * when the response type is Stream; the default ignores them.
     */
    protected void onStreamResponse(final ByteArrayBuilder body, final long contentLength, final String lastModified) {
    }

    /**
     * setSiteId reads this: true puts the site's account server address before the base URL, false
     * uses the base URL as the whole address.
     */
    public boolean isReadyToSend() {
        return true;
    }

    public Bundle getBundle() {
        return this.buildLogBundle();
    }

    /**
     * Snapshot of the current codes and flags for logs; the keys are fixed strings, so readers
     * must use the same spellings.
     */
    public Bundle buildLogBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("requestNameForLog", this.getRequestName());
        bundle.putInt("responseCode", this.responseCode);
        bundle.putInt("resultCode", this.resultCode);
        bundle.putInt("errorCode", this.errorCode);
        bundle.putString("errorDesc", this.errorDesc);
        bundle.putString("TGC", this.tgc);
        bundle.putIntegerArrayList("UIHandlerErrCodeList", this.getErrorCodes());
        bundle.putBoolean("isUIHandlerAllErrCode", this.isUiHandlerAllErrCode());
        bundle.putBoolean("isIngoreTokenErr", this.isIgnoreTokenErr());
        return bundle;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorDesc() {
        return this.errorDesc;
    }

    public void addErrorCode(final int errorCode) {
        this.errorCodes.add(errorCode);
    }

    private ArrayList<Integer> getErrorCodes() {
        return this.errorCodes;
    }

    public void setUiHandlerAllErrCode(final boolean uiHandlerAllErrCode) {
        this.uiHandlerAllErrCode = uiHandlerAllErrCode;
    }

    private boolean isUiHandlerAllErrCode() {
        return this.uiHandlerAllErrCode;
    }

    private boolean isIgnoreTokenErr() {
        return this.ignoreTokenErr;
    }

    /**
     * RequestPackager uses this value to choose the Authorization header: 0 a timestamp, 1 a
     * digest.
     */
    public int getAuthType() {
        return this.authType;
    }

    public abstract String getBaseUrl();

    public String getRequestName() {
        final String baseUrl = this.getBaseUrl();
        // The text after the last slash of the base URL, e.g. "/a/b/login" gives "login"; with no
        // slash, lastIndexOf gives -1 and the whole URL is kept, and a null or empty base URL
        // gives "".
        return TextUtils.isEmpty(baseUrl) ? "" : baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
    }

    /**
     * siteId is stored first; requestUrl is recomputed only when getBaseUrl is non-null, so with a
     * null base URL the previous requestUrl stays.
     */
    public void setSiteId(final int siteId) {
        this.siteId = siteId;
        final String baseUrl = this.getBaseUrl();
        if (baseUrl != null) {
            if (this.isReadyToSend()) {
                // The site's server address and the base URL are joined directly, with no
                // separator added between them.
                this.requestUrl = SiteCountryManager.getInstance().getAccountServerUrl(siteId) + baseUrl;
            }
            else {
                this.requestUrl = baseUrl;
            }
        }
    }

    public int getSiteId() {
        return this.siteId;
    }

    public String getRequestUrl(final Context context) {
        // Both branches append the same fixed query, so a base URL "/login" with no site set
        // yields "/login?Version=26500&cVersion=" followed by the app's version name.
        return TextUtils.isEmpty(this.requestUrl) ? (this.getBaseUrl() + "?Version=26500&cVersion=" + PackageUtils.getVersionName(context)) : (this.requestUrl + "?Version=26500&cVersion=" + PackageUtils.getVersionName(context));
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setAttemptCount(final int attemptCount) {
        this.attemptCount = attemptCount;
    }

    /**
     * Only result code 70001101 counts; while no result tag has been parsed the code is -1, so
     * this is false.
     */
    public boolean isTokenExpired() {
        return 70001101 == this.getResultCode();
    }

    /**
     * True for either of two result codes, 70002015 or 70002016.
     */
    public boolean isTokenError() {
        return 70002015 == this.getResultCode() || 70002016 == this.getResultCode();
    }

    public String getExtraParams() {
        return "";
    }

    public boolean isLocalError() {
        return this.getResponseCode() < 1000;
    }

    /**
     * Every code except 200, 304 and 307 counts as a failure here, including the local codes from
     * mapException such as 3009 or 1005.
     */
    public boolean isHttpFailure() {
        return 200 != this.getResponseCode() && 307 != this.getResponseCode() && 304 != this.getResponseCode();
    }

    protected void setSuppressErrors(final boolean suppressErrors) {
        this.suppressErrors = suppressErrors;
    }

    private String getReqTime() {
        return this.reqTime;
    }

    public void setReqTime(final String reqTime) {
        this.reqTime = reqTime;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    private String getRspTime() {
        return this.rspTime;
    }

    public void setRspTime(final String rspTime) {
        this.rspTime = rspTime;
    }

    /**
     * An empty list gives "", which makes buildReportBundle return null. Two rounds with records
     * A, B and C give "{{round:1, detail:{A,B}},{round:2, detail:{C}}}".
     */
    private String buildOpDetail() {
        String opDetail;
        if (this.opDetailList.isEmpty()) {
            opDetail = "";
        }
        else {
            final StringBuilder sb = new StringBuilder();
            sb.append("{");
            final int size = this.opDetailList.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    final ArrayList<String> list = this.opDetailList.get(i);
                    if (i != 0) {
                        sb.append(",");
                    }
                    this.appendRound(list, i, sb);
                }
            }
            opDetail = sb.append("}").toString();
        }
        return opDetail;
    }

    /**
     * Round is the zero-based list index and is printed one-based; a null list writes nothing.
     */
    private void appendRound(final ArrayList<String> list, final int round, final StringBuilder sb) {
        if (list != null) {
            sb.append("{round:" + String.valueOf(round + 1) + ", detail:{");
            for (int i = 0; i < list.size(); ++i) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(list.get(i));
            }
            sb.append("}}");
        }
    }

    public boolean isLoggable() {
        return true;
    }

    /**
     * Returns null until at least one attempt has been recorded; otherwise the bundle reflects the
     * request's state at the time of the call.
     */
    public Bundle buildReportBundle(final Context context) {
        final String opDetail = this.buildOpDetail();
        Bundle bundle;
        if (TextUtils.isEmpty(opDetail)) {
            bundle = null;
        }
        else {
            bundle = new Bundle();
            bundle.putString("opID", "0");
            bundle.putString("reqTime", this.getReqTime());
            bundle.putString("rspTime", this.getRspTime());
            bundle.putString("opDetail", opDetail);
            bundle.putString("url", this.getRequestUrl(context));
            bundle.putInt("siteID", this.getSiteId());
            final int responseCode = this.getResponseCode();
            // The timeout, connect or IO and handshake codes from mapException, and any code
            // isHttpFailure rejects, report the response code itself as the error; the rest leave
            // the choice to putErrorInfo.
            if (1008 == responseCode || 1005 == responseCode || 3008 == responseCode || this.isHttpFailure()) {
                bundle.putBoolean("isRequestException", true);
                bundle.putString("error", String.valueOf(responseCode));
            }
            else {
                this.putErrorInfo(bundle, responseCode);
            }
        }
        return bundle;
    }

    /**
     * Picks the first value that is set: result code, then error code, then response code. E.g.
     * result -1, error -1 and response 304 give "304", while a result code of 0 gives "0".
     */
    private void putErrorInfo(final Bundle bundle, final int responseCode) {
        final int resultCode = this.getResultCode();
        if (-1 != resultCode) {
            bundle.putString("error", String.valueOf(resultCode));
        }
        else if (-1 != this.getErrorCode()) {
            bundle.putString("error", String.valueOf(this.getErrorCode()));
        }
        else {
            bundle.putString("error", String.valueOf(responseCode));
        }
        bundle.putBoolean("isRequestException", false);
    }

    public void onBeforeSend(final Context context) {
    }

    /**
     * A new list is inserted at index round, so round must not exceed the current number of
     * rounds, or add throws IndexOutOfBoundsException. attemptCount grows with every
     * record across all rounds, so "times" keeps counting between rounds.
     */
    public void recordAttempt(final int round, final HttpCallResponse response) {
        ArrayList<String> list = null;
        if (round < this.opDetailList.size()) {
            list = this.opDetailList.get(round);
        }
        if (list == null) {
            list = new ArrayList<String>();
            this.opDetailList.add(round, list);
        }
        int code = response.getResultCode();
        String message = response.getMessage();
        // A 200 whose answer carries a result code other than 0 and a positive error code is
        // recorded with the server's error code and text; e.g. code 200, result -1 and error
        // 70002016 record code 70002016 with errorDesc as msg.
        if (code == 200 && this.resultCode != 0 && this.errorCode > 0) {
            code = this.errorCode;
            message = this.getErrorDesc();
        }
        // Pre-increment, so the first record gets times 1; dstip is always empty, elapsed is the
        // total time and conn the receive time.
        list.add(String.format(Locale.ENGLISH, "{times : %d, code : %d, msg : %s, dstip : %s, elapsed : %s, conn : %s}", ++this.attemptCount, code, message, "", response.getTotalTime(), response.getReceiveTime()));
    }

    public HttpCallResponse handleResponse(final HttpCallResponse response) {
        // The HTTP code becomes both the response's result code and this request's response code
        // before any parsing, so a parse failure below changes only the response object.
        response.setResultCode(response.getHttpCode());
        this.setResponseCode(response.getResultCode());
        if (response.getHttpCode() == 200) {
            // Stream answers skip decoding and parsing entirely, whatever the request type.
            if (ResponseType.Stream.equals(this.getResponseType())) {
                this.onStreamResponse(response.body, response.getContentLength(), response.getLastModified());
            }
            else {
                try {
                    final String content = new String(response.body.toByteArray(), "UTF-8");
                    HwIdLog.error("HttpRequest", PhoneMaskUtils.truncateToLast20(this.getRequestName()) + " responseXMLContent = ", true);
                    // The request type, not the response type, decides between raw text and XML
                    // parsing.
                    if (ResponseType.URLType.equals(this.getRequestType())) {
                        this.onUrlResponse(content);
                    }
                    else {
                        this.parseXmlContent(content);
                    }
                }
                catch (XmlPullParserException e) {
                    // Both failures set HTTP code 3010, so later checks of this response for 200
                    // fail; the result code tells the two failures apart.
                    response.setHttpCode(3010);
                    response.setResultCode(1006);
                    response.setMessage("exception");
                }
                catch (IOException e) {
                    response.setHttpCode(3010);
                    response.setResultCode(1005);
                    response.setMessage("exception");
                }
            }
        }
        return response;
    }

    /**
     * The IOException subclasses must be tested before IOException itself, or they would all map
     * to 1005. Anything that is neither an IOException nor a SessionExpiredException maps to 3001.
     * The code also becomes the request's response code, as the HTTP code does in handleResponse.
     */
    public HttpCallResponse mapException(final HttpCallResponse response, final Exception ex) {
        if (ex instanceof SessionExpiredException) {
            response.setResultCode(3009);
        }
        else if (ex instanceof ConnectException) {
            response.setResultCode(1005);
        }
        else if (ex instanceof SSLHandshakeException) {
            response.setResultCode(3008);
        }
        else if (ex instanceof SocketTimeoutException) {
            response.setResultCode(1008);
        }
        else if (ex instanceof UnknownHostException) {
            response.setResultCode(3503);
        }
        else if (ex instanceof IOException) {
            response.setResultCode(1005);
        }
        else {
            response.setResultCode(3001);
        }
        // The message keeps the exception's class name, e.g.
        // "exception,java.net.ConnectException".
        response.setMessage("exception," + ex.getClass().getName());
        this.setResponseCode(response.getResultCode());
        return response;
    }

    /** What the request did, for event reports: its name and its attempts. */
    public String getTraceInfo() {
        // E.g. "login {{round:1, detail:{...}}}"; with no records it is the name followed by a
        // single space.
        return this.getRequestName() + " " + this.buildOpDetail();
    }

    /** Put before a server error text in event reports: the request name. */
    public String getErrorPrefix() {
        return this.getRequestName() + ": ";
    }

    protected String getIfModifiedSince() {
        return null;
    }

    public boolean shouldCache() {
        return true;
    }

    /**
     * Three values read once from the version manager when the class is first used; BaseRequest
     * reaches appKey and appSecret through its getters.
     */
    public static class AppConfig
    {
        private static String appKey;
        private static String domain;
        private static String appSecret;

        static {
            AppConfig.appKey = VersionManagerAccess.getVersionManager().getAppKey();
            AppConfig.domain = VersionManagerAccess.getVersionManager().getDomain();
            AppConfig.appSecret = VersionManagerAccess.getVersionManager().getAppSecret();
        }
    }
}
