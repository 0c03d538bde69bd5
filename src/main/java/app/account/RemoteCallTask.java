/*
 * Runs one RemoteCall on whatever thread executes it and turns the outcome into a single callback:
 * onSuccess with the result string, or onFailure with a client error code. Both the call and the
 * callback come from the RequestWrapper. The callback may be absent, and then the outcome is only
 * logged.
 */
package app.account;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * 请求执行任务：提供外部调用的线程run方法
 */
public class RemoteCallTask implements Runnable {
    
    /**
     * 请求任务
     */
    private RemoteCall baseBiz;

    /**
     * 请求结果回调接口
     */
    private RequestResultCallback callback;

    /**
     * A null wrapper leaves both fields null, so run() only logs a warning and returns without
     * notifying anyone.
     */
    public RemoteCallTask(RequestWrapper wrapper) {
        if (wrapper != null) {
            baseBiz = wrapper.getBiz();
            callback = wrapper.getCallback();
        }
    }

    @Override
    public void run() {
        if (baseBiz == null) {
            GrsLogger.logWarn("baseBiz is null!", false);
            return;
        }

        try {
            // Only the four exception types below are turned into failure codes; any other
            // exception leaves run() and no callback is called.
            String result = baseBiz.execute();
            // A null result and an IOException both report "client10005", so the code alone cannot
            // tell them apart.
            if (result != null) {
                GrsLogger.logInfo("baseBiz get result Success.", false);
                // Each callback call is guarded, because a wrapper may give a task without a
                // callback.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                GrsLogger.logWarn("result is null.", false);
                if (callback != null) {
                    callback.onFailure("client10005");
                }
            }
        } catch (GrsException e) {
            // A GrsException maps to client10009, though the log line calls it a service overload.
            GrsLogger.logWarn("baseBiz ServiceOverloadException.", false);
            if (callback != null) {
                callback.onFailure("client10009");
            }
        } catch (TimeoutException e) {
            // A timeout maps to client10004 and is logged with its stack trace.
            GrsLogger.logWarnWithThrowable("baseBiz TimeoutException:", e, false);
            if (callback != null) {
                callback.onFailure("client10004");
            }
        } catch (IOException e) {
            GrsLogger.logWarnWithThrowable("baseBiz IOException:", e, false);
            if (callback != null) {
                callback.onFailure("client10005");
            }
        } catch (JSONException e) {
            // A JSON parsing error maps to client10002 and is logged at error level, unlike the
            // other failures.
            GrsLogger.logErrorWithThrowable("baseBiz JSONException:", e, false);
            if (callback != null) {
                callback.onFailure("client10002");
            }
        }
    }
}
