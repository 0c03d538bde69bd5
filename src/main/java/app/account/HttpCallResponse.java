/*
 * Holds the result of one HTTP call, built either from an OkHttp Response or from a code and a
 * text. It keeps the status, headers, Last-Modified, body bytes, timing durations, an exception
 * and a separate result code. parseResponse fills the code, length, headers and body in one pass,
 * while the constructor wraps a message as the body. Timing needs markStart before markReceived or
 * markCompleted; otherwise the durations are measured from 0 and equal the raw clock value.
 */
package app.account;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * http请求应答
 */
public class HttpCallResponse {
    /**
     * body
     */
    public ByteArrayBuilder body;

    /**
     * This is null until setHeaders or parseResponse runs.
     */
    private Headers headers;

    private int httpCode;

    /**
     * Kept apart from httpCode and only changed through setResultCode.
     */
    private int resultCode;

    /**
     * Starts as "result ok" and changes only through setMessage; neither the constructor nor
     * parseResponse touches it.
     */
    private String message = "result ok";

    /**
     * The duration in ms since requestStart, set by markReceived; it is 0 until then.
     */
    private long receiveTime;

    private long totalTime;

    /**
     * Epoch ms recorded by markStart; it is 0 if markStart never ran.
     */
    private long requestStart;

    private String lastModified;

    private Exception exception = null;

    /**
     * Taken from the body's declared length. OkHttp reports -1 when the length is unknown, so this
     * need not equal the number of bytes read.
     */
    private long contentLength;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Only responseCode is kept as the HTTP code. The message goes into the body, not into
     * message.
     */
    public HttpCallResponse(int responseCode, String responseMsg) {
        String text = responseMsg;
        // Null and empty both become "", which gives an empty body that getBodyText later reports
        // as "network error".
        if (TextUtils.isEmpty(responseMsg)) {
            text = "";
        }
        ByteArrayBuilder builder = new ByteArrayBuilder(text.length());
        try {
            // The builder is sized by the character count, while the append uses the byte count;
            // for "é" these are 1 and 2. UTF-8 is a standard charset, so the catch only logs.
            byte[] bytes = text.getBytes("UTF-8");
            builder.append(bytes, bytes.length);
        } catch (UnsupportedEncodingException e) {
            HwIdLog.info("Response", "unsupported utf-8", true);
        }

        // The code is stored as httpCode, while resultCode stays 0 and message keeps its default.
        this.httpCode = responseCode;
        this.body = builder;
    }

    /**
     * setBody
     *
     * @param body body
     */
    public void setBody(ByteArrayBuilder body) {
        this.body = body;
    }

    /**
     * getBodyText
     *
     * @return String
     */
    public String getBodyText() {
        String text = "";
        try {
            // A body set to null through setBody or the public field makes toByteArray throw
            // NullPointerException, and this is not caught here.
            text = new String(this.body.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            text = "";
        }

        // An empty or undecodable body is reported as "network error", so callers never get an
        // empty string.
        if (TextUtils.isEmpty(text)) {
            text = "network error";
        }

        return text;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * setResultCode
     *
     * @param resultCode resultCode
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    void markStart() {
        // Times are epoch milliseconds. markReceived and markCompleted store durations since this
        // mark, e.g. a start of 1000 and a completion at 1250 give 250.
        this.requestStart = this.currentTime();
    }

    void markReceived() {
        this.receiveTime = this.currentTime() - this.requestStart;
    }

    void markCompleted() {
        this.totalTime = this.currentTime() - this.requestStart;
    }

    private long currentTime() {
        return (new Date()).getTime();
    }

    /**
     * getTotalTime
     *
     * @return String
     */
    public String getTotalTime() {
        return String.valueOf(this.totalTime);
    }

    /**
     * getReceiveTime
     *
     * @return String
     */
    public String getReceiveTime() {
        // Falls back to the total time when no receive duration was recorded, and keeps that value
        // in the field.
        if (this.receiveTime <= 0) {
            this.receiveTime = this.totalTime;
        }
        // Example: with receiveTime 0 and totalTime 250, this returns "250", and it keeps
        // returning that on later calls.
        return String.valueOf(this.receiveTime);
    }

    /**
     * setMessage
     *
     * @param message message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * readLastModified
     *
     * @param headers header信息
     */
    public void readLastModified(Headers headers) {
        // OkHttp's Headers.get returns null when the header is absent and the last value when it
        // repeats, so lastModified can be null.
        this.lastModified = headers.get("Last-Modified");
    }

    public String getLastModified() {
        return this.lastModified;
    }

    /**
     * setHttpCode
     *
     * @param code code
     */
    public void setHttpCode(int code) {
        this.httpCode = code;
    }

    public int getHttpCode() {
        return this.httpCode;
    }

    /**
     * setException
     *
     * @param exception exception
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return this.exception;
    }

    /**
     * setHeaders
     *
     * @param headers headers
     */
    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public Headers getHeaders() {
        return this.headers;
    }

    /**
     * parseResponse
     *
     * @param okHttpResponse okHttpResponse
     */
    public void parseResponse(Response okHttpResponse) {
        HwIdLog.warn("Response", "protocol: " + okHttpResponse.protocol(), true);
        this.setHttpCode(okHttpResponse.code());
        // body() is used without a null check, so the Response passed in must carry a body.
        this.setContentLength(okHttpResponse.body().contentLength());
        this.setHeaders(okHttpResponse.headers());
        this.readLastModified(okHttpResponse.headers());
        // Reads the whole body in 1024-byte chunks. A read error is logged, and the bytes read so
        // far still become the body.
        ByteArrayBuilder result = new ByteArrayBuilder();
        // This consumes the OkHttp body stream, so the body cannot be read again afterwards.
        BufferedInputStream input = new BufferedInputStream(okHttpResponse.body().byteStream());
        byte[] buffer = new byte[1024];
        try {
            // Example: a 2500-byte body is appended as 1024, 1024 and 452 bytes, and the read that
            // returns -1 ends the loop.
            for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
                result.append(buffer, count);
            }
        } catch (IOException e) {
            HwIdLog.error("Response", "parseOkHttpResponse IOException", true);
        } finally {
            // Closing the buffered wrapper also closes the OkHttp stream beneath it.
            StreamUtils.closeQuietly(input);
        }

        // This runs even after an IOException, so a partial body replaces any earlier one.
        this.setBody(result);
    }

    public String getHeader(String name) {
        // headers is null until setHeaders or parseResponse runs, so calling this earlier throws
        // NullPointerException.
        return this.headers.get(name);
    }
}
