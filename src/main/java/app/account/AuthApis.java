/*
 * Builds typed API calls for four authorization operations, each bound to a fixed URI string and a
 * request payload. Each factory returns an anonymous TypedApiCall whose response handling casts
 * the incoming message to the expected response class. It wraps that message in an ApiResult whose
 * Status comes from the response's return code. The base TypedApiCall would mark every result
 * SUCCESS instead. A message of another class makes the cast throw ClassCastException.
 */
package app.account;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.CheckPermissionRequ;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;
import com.huawei.hms.support.api.entity.auth.QueryAuthResp;
import com.huawei.hms.support.api.entity.auth.UpdateAuthRequ;

public final class AuthApis {
    /**
     * The request payload is sent unchanged; the response is expected to be an AuthResp.
     */
    public static TypedApiCall<AuthResp> updateAuthorization(ApiClient client, UpdateAuthRequ data) {
        return new TypedApiCall(client, "auth.updateAuthorization", data, AuthResp.class) {
            @Override
            public ResponseBase parseResponse(ApiMessage message) {
                return this.buildUpdateResult((AuthResp) message);
            }

            @Override
            public ApiResult buildResult(ApiMessage message) {
                return this.buildUpdateResult((AuthResp) message);
            }

            public ApiResult<AuthResp> buildUpdateResult(AuthResp response) {
                ApiResult<AuthResp> result = new ApiResult(response);
                // The status mirrors the server's return code rather than a fixed SUCCESS, so
                // callers must check it before trusting the data.
                result.setStatus(new Status(response.getRtnCode()));
                return result;
            }
        };
    }

    /**
     * Same shape as updateAuthorization, but posts to the clear URI.
     */
    public static TypedApiCall<AuthResp> clearAuthInfo(ApiClient client, ClearAuthRequ data) {
        return new TypedApiCall(client, "auth.clearAuthInfo", data, AuthResp.class) {
            @Override
            public ResponseBase parseResponse(ApiMessage message) {
                return this.buildClearResult((AuthResp) message);
            }

            @Override
            public ApiResult buildResult(ApiMessage message) {
                return this.buildClearResult((AuthResp) message);
            }

            public ApiResult<AuthResp> buildClearResult(AuthResp response) {
                ApiResult<AuthResp> result = new ApiResult(response);
                result.setStatus(new Status(response.getRtnCode()));
                return result;
            }
        };
    }

    /**
     * The caller supplies only a user id, which is wrapped in an AuthRequ; the reply is parsed as
     * a QueryAuthResp.
     */
    public static TypedApiCall<QueryAuthResp> queryAuthInfo(ApiClient client, String userId) {
        return new TypedApiCall(client, "auth.getAuthInfo", new AuthRequ(userId), QueryAuthResp.class) {
            @Override
            public ResponseBase parseResponse(ApiMessage message) {
                return this.buildQueryResult((QueryAuthResp) message);
            }

            @Override
            public ApiResult buildResult(ApiMessage message) {
                return this.buildQueryResult((QueryAuthResp) message);
            }

            public ApiResult<QueryAuthResp> buildQueryResult(QueryAuthResp response) {
                ApiResult<QueryAuthResp> result = new ApiResult(response);
                result.setStatus(new Status(response.getRtnCode()));
                return result;
            }
        };
    }

    /**
     * Uses the same AuthResp result wrapping as updateAuthorization, but for the permission check
     * URI.
     */
    public static TypedApiCall<AuthResp> checkPermission(ApiClient client, CheckPermissionRequ data) {
        return new TypedApiCall(client, "auth.checkPermission", data, AuthResp.class) {
            @Override
            public ResponseBase parseResponse(ApiMessage message) {
                return this.buildCheckResult((AuthResp) message);
            }

            @Override
            public ApiResult buildResult(ApiMessage message) {
                return this.buildCheckResult((AuthResp) message);
            }

            public ApiResult<AuthResp> buildCheckResult(AuthResp response) {
                ApiResult<AuthResp> result = new ApiResult(response);
                result.setStatus(new Status(response.getRtnCode()));
                return result;
            }
        };
    }
}
