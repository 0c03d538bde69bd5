/*
 * Generic call whose parseResponse casts the message to T and wraps it in an ApiResult marked
 * SUCCESS. Subclasses override buildResult to choose the status from the response instead.
 */
package app.account;

import com.huawei.hms.support.api.client.Status;

public class TypedApiCall<T extends ApiMessage> extends BaseApiCall {
    @Override
    public ResponseBase parseResponse(ApiMessage message) {
        return this.buildResult((T) message);
    }

    protected TypedApiCall(ApiClient client, String uri, ApiMessage data, Class responseClass){
        super(client, uri, data, responseClass);
    }

    public ApiResult<T> buildResult(T result) {
        ApiResult<T> apiResult = new ApiResult<>(result);
        apiResult.setStatus(Status.SUCCESS);
        return apiResult;
    }
}
