/*
 * Sends the results of a cross-process request back through the client's callback. It encodes a
 * response header holding the status and, when there is one, the response body, using the
 * serializer for the request's encoding type. A plain response always carries status 0, and a
 * status-only reply has no body bundle. When delivery fails with anything other than a dead remote
 * object, one more reply with status 907135001 is tried.
 */
package app.account;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.ResponseHeader;

/**
 * AIDL请求响应的实现，实现了向客户端发送响应的功能
 *
 */
public class AidlResponse implements ResponseCallback {
    private final AidlCallback aidlCallback;
    private final String uri;
    /**
     * Encoding type of the request, reused so the reply is encoded the same way the request was
     * decoded.
     */
    private final int encodeType;

    public AidlResponse(AidlCallback aidlCallback, String uri, int encodeType) {
        this.aidlCallback = aidlCallback;
        this.uri = uri;
        this.encodeType = encodeType;
    }

    @Override
    public void sendResponse(ApiMessage apiResponse) {
        send(0, apiResponse);
    }

    @Override
    public void sendStatus(int statusCode) {
        send(statusCode, null);
    }

    protected void send(int statusCode, ApiMessage responseBody) {
        //1:构建响应体
        DataBuffer dataBuffer = buildBuffer(statusCode, responseBody);
        //2:发送响应
        if (Logger.isDebugEnabled()) {
            Logger.debug("AIDLResponseImpl", "Response, uri: " + uri + ", statusCode: " + statusCode + ", body: " + responseBody);
        } else {
            Logger.info("AIDLResponseImpl", "Response, uri: " + uri + ", statusCode: " + statusCode);
        }
        try {
            aidlCallback.onResult(dataBuffer);
        } catch (DeadObjectException e) {
            // A dead client can't receive anything, so no retry is made.
            Logger.errorWithThrowable("AIDLResponseImpl", "DeadObjectException when calling AIDL callBack.", e);
        } catch (Exception e) {
            Logger.errorWithThrowable("AIDLResponseImpl", "Exception when calling AIDL callBack.", e);
            // A failure inside sendError is only logged, so the retry happens at most once.
            sendError();
        }
    }

    /**
     * 当onResult执行抛出非DeadObjectException异常时，再发送一次错误响应
     */
    private void sendError() {
        DataBuffer dataBuffer = buildBuffer(907135001, null);
        try {
            aidlCallback.onResult(dataBuffer);
            ErrorReporter.getInstance().report(907135001, "",
                    10003, "AIDLResponseImpl", "Exception when calling AIDL callBack.");
        } catch (Exception ex) {
            Logger.errorWithThrowable("AIDLResponseImpl", "Exception when calling AIDL callBack.", ex);
        }
    }

    private DataBuffer buildBuffer(int statusCode, ApiMessage responseBody) {
        DataBuffer dataBuffer = new DataBuffer(uri, encodeType);
        BundleSerializer serializer = BundleSerializerFactory.createSerializer(dataBuffer.type);

        if (responseBody != null) {
            // extraBundle stays unset when there is no body, as with every sendStatus call.
            dataBuffer.extraBundle = serializer.encode(responseBody, new Bundle());
        }
        ResponseHeader responseHeader = new ResponseHeader(statusCode);
        dataBuffer.bundle = serializer.encode(responseHeader, new Bundle());
        return dataBuffer;
    }

}
