/*
 * Serializes a TokenApplyReq to JSON and posts it to the TRS-given server URL plus "/token/apply".
 * It uses one OkHttpClient shared by all instances and parses a 2xx body back into a
 * TokenApplyRsp. Every failure path yields null.
 */
package app.account;

import android.content.Context;

import com.huawei.hms.pushagent.datatype.http.server.TokenApplyReq;
import com.huawei.hms.pushagent.datatype.http.server.TokenApplyRsp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A JSON request to the push token server whose address the push route (TRS) gave.
 */
public class ServerRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Shared so every request reuses the client's connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final TokenApplyReq request;

    public ServerRequest(Context context, TokenApplyReq request) {
        this.context = context;
        this.request = request;
    }

    /**
     * Returns the TokenApplyRsp, or null when the exchange fails.
     */
    public TokenApplyRsp send() {
        String body = post(TrsConfig.getInstance(context).getServerUrl() + "/token/apply", JsonUtil.toJson(request));
        return body == null ? null : JsonUtil.fromJson(body, TokenApplyRsp.class);
    }

    /**
     * Posts JSON and returns the answer's body, or null unless it is a 2xx answer.
     */
    static String post(String url, String json) {
        Request req = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        // execute blocks the calling thread. try-with-resources closes the response after the body
        // string has been read.
        try (Response response = CLIENT.newCall(req).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            // The log records the exception only, not the URL or the body.
            LogFacade.warn("PushLogAC3201", "push server request failed: " + e);
            return null;
        }
    }
}
