/*
 * Adapts one BaseRequest to an HTTP call for a single attempt round and writes the outcome back
 * into it. The URL, headers and body all come from the request; getRequestBody builds the headers
 * itself to read the Content-Type, so its cookies and Authorization value are computed again
 * there. onFail sends an exception through mapException, or otherwise the answer through
 * handleResponse, keeping cookies from a 200. onFinish records the attempt under this packager's
 * round.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.encrypt.HMACSHA256;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestPackager implements HttpCallSpec
{
    private BaseRequest request;
    private Context appContext;
    /**
     * Index into the request's per-round attempt lists; recordAttempt needs it to be no more than
     * the number of rounds already recorded.
     */
    private int round;

    public RequestPackager(final Context context, final BaseRequest request, final int round) {
        this.request = request;
        this.appContext = context.getApplicationContext();
        this.round = round;
    }

    @Override
    public String getUrl() {
        return this.request.getRequestUrl(this.appContext);
    }

    @Override
    public RequestBody getRequestBody() throws SessionExpiredException {
        RequestBody requestBody;
        // A body supplied by the request wins, and the Content-Type lookup, packRequest and
        // getRequestTag are all skipped.
        if (this.request.getRequestBody() != null) {
            HwIdLog.error("UPRequest", "buildRequestBody != null", true);
            requestBody = this.request.getRequestBody();
        }
        else {
            // The headers are built here only to find the Content-Type, using the same type rules
            // as the real headers, so body and header agree.
            final Map<String, String> headers = this.getHeaders();
            // Falls back to text/html when no Content-Type header is present
            String contentType = "text/html; charset=UTF-8";
            if (!headers.isEmpty()) {
                final Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> entry = iterator.next();
                    if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                        contentType = entry.getValue();
                        break;
                    }
                }
            }
            String content = null;
            // URLType and FileType send the request's tag text; every other type is packed by
            // packRequest, and an IOException there leaves content null.
            if (!this.request.getRequestType().equals(BaseRequest.ResponseType.URLType) && !BaseRequest.ResponseType.FileType.equals(this.request.getRequestType())) {
                try {
                    content = this.request.packRequest();
                }
                catch (IOException ex) {
                    HwIdLog.error("UPRequest", "pack failed", true);
                }
            }
            else {
                content = this.request.getRequestTag();
            }
            HwIdLog.error("UPRequest", "getRequestOpName: " + PhoneMaskUtils.truncateToLast20(this.request.getRequestName()), true);
            HwIdLog.error("UPRequest", "content :" + content, false);
            HwIdLog.info("UPRequest", "buildRequestBody == null contentType" + contentType, true);
            // Null or empty content becomes a zero-byte body, so a body object is always returned.
            if (!TextUtils.isEmpty(content)) {
                requestBody = RequestBody.create(MediaType.parse(contentType), content);
            }
            else {
                requestBody = RequestBody.create(MediaType.parse(contentType), new byte[0]);
            }
        }
        return requestBody;
    }

    @Override
    public Map<String, String> getHeaders() throws SessionExpiredException {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "Keep-Alive");
        // URLType and FileType send form-encoded content; FileType also adds If-Modified-Since
        // when the request supplies one, and every other type is sent as text/html.
        if (BaseRequest.ResponseType.URLType.equals(this.request.getRequestType())) {
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        else if (BaseRequest.ResponseType.FileType.equals(this.request.getRequestType())) {
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (!TextUtils.isEmpty(this.request.getIfModifiedSince())) {
                headers.put("If-Modified-Since", this.request.getIfModifiedSince());
            }
        }
        else {
            headers.put("Content-Type", "text/html; charset=UTF-8");
        }
        // A temporary account takes precedence over the login account for signing.
        HwAccount account = AccountMemCache.getInstance(this.appContext).getTempAccount();
        if (account == null) {
            account = AccountMemCache.getInstance(this.appContext).getLoginAccount();
        }
        // Cookies are added before the auth choice, so every auth type carries them.
        CookieHelper.getInstance().addCookies(headers);
        // 0: timestamp only, 1: HMAC digest signed with the account's key
        if (this.request.getAuthType() == 0) {
            // The value is the current time in milliseconds as decimal text.
            headers.put("Authorization", String.valueOf(System.currentTimeMillis()));
            return headers;
        }
        // Any auth type other than 0 and 1 sends no Authorization header.
        if (this.request.getAuthType() != 1) {
            return headers;
        }
        if (account != null) {
            final String authKey = account.getAuthKey();
            final String userId = account.getUserId();
            // A missing user ID or auth key leaves the request unsigned rather than failing.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authKey)) {
                return headers;
            }
            // The nonce is the current time in milliseconds, a colon and a random number from 0 to
            // 999.
            final String nonce = System.currentTimeMillis() + ":" + new SecureRandom().nextInt(1000);
            // The response part comes from HMACSHA256 over the nonce, a colon and the request
            // name, together with the account's auth key; e.g. nonce "T:417" and name "login" sign
            // "T:417:login".
            headers.put("Authorization", "Digest user=" + userId + ",nonce=" + nonce + ",response=" + HMACSHA256.getHmacSha256(nonce + ":" + this.request.getRequestName(), authKey));
            return headers;
        }
        // With no account at all, only a warning is logged and the request goes unsigned.
        HwIdLog.warn("UPRequest", PhoneMaskUtils.truncateToLast20(this.request.getRequestName()) + " account is null ", true);
        return headers;
    }

    @Override
    public void onFail(final HttpCallResponse response) {
        // With an exception, its type alone sets the result code, and handleResponse and the
        // cookie step are skipped.
        if (response.getException() != null) {
            this.request.mapException(response, response.getException());
            return;
        }
        this.request.handleResponse(response);
        // Cookies are kept only if the HTTP code is still 200 after handleResponse; a parse
        // failure there sets 3010, so that answer's cookies are dropped.
        if (response.getHttpCode() == 200) {
            CookieHelper.getInstance().saveCookies(response.getHeaders());
        }
    }

    @Override
    public void onFinish(final HttpCallResponse response) {
        // The record reads the codes that mapException or handleResponse left on the request and
        // the response.
        this.request.recordAttempt(this.round, response);
    }
}
