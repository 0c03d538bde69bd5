package app.account;

import com.huawei.hms.support.api.client.Status;

/**
 * The default result wraps the payload with a fixed status, whatever the payload holds. The cast
 * to T is unchecked.
 */
public class TypedApiCall<T extends ApiMessage> extends BaseApiCall {
    @Override
    public ResponseBase parseResponse(ApiMessage message) {
        return this.buildResult((T) message);
    }

    protected TypedApiCall(ApiClient client, String uri, ApiMessage data, Class clazz){
        super(client, uri, data, clazz);
    }

    public ApiResult<T> buildResult(T result) {
        ApiResult<T> r = new ApiResult<>(result);
        r.setStatus(Status.SUCCESS);
        return r;
    }
}
