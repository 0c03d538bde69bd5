/*
 * Maps request names to handler entries in one process-wide map guarded by this object's lock, and
 * builds a fresh handler for a name on demand. Registering a name again replaces its entry.
 * makeRequest logs and returns null when the name is empty or unknown, when the entry is not
 * exported but only exported entries are wanted, or when the handler can't be created.
 */
package app.account;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求注册表类，承担了URI到对应Handler的映射
 */
public final class RequestRegistry {
    private static RequestRegistry instance = new RequestRegistry();

    public static RequestRegistry getInstance() {
        return instance;
    }

    private Map<String, CallObject> requests;//请求注册表

    private RequestRegistry() {
        requests = new HashMap<>();
    }

    /**
     * 注册请求处理器，默认对客户端开放调用
     */
    public void register(String uri, Class<? extends ApiTask<?>> requestClass) {
        // Defaults export to true.
        register(uri, requestClass, true);
    }

    /**
     * 注册请求处理器
     */
    public void register(String uri, Class<? extends ApiTask<?>> requestClass, boolean export) {
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("uri must not be null or empty.");
        }
        if (requestClass == null) {
            throw new NullPointerException("requestClass must not be null.");
        }
        put(uri, new CallObject(requestClass, export));
    }

    /**
     * 取消已注册的请求处理器
     */
    public void unregister(String uri) {
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("uri must not be null or empty.");
        }
        removeRequest(uri);
    }

    /**
     * 构建请求处理器实例
     */
    public ApiTask<ApiMessage> makeRequest(String uri) {
        // The one-argument form does not filter by the export flag.
        return makeRequest(uri, false);
    }

    /**
     * 构建请求处理器实例
     */
    public ApiTask<ApiMessage> makeRequest(String uri, boolean onlyExport) {
        ApiTask<ApiMessage> request = null;
        if (TextUtils.isEmpty(uri)) {
            Logger.error("MessageCenter", "makeRequest uri is empty.");
        } else {
            CallObject callInfo = getRegistered(uri);
            if (callInfo == null) {
                Logger.error("MessageCenter", "makeRequest callObject is null.");
            } else if (onlyExport && !callInfo.isExport()) {
                Logger.error("MessageCenter", "makeRequest onlyExport is true but callObject is not export.");
            } else {
                // Instantiation happens outside the lock; only the map lookup is synchronized.
                request = callInfo.createHandler();
            }
        }
        return request;
    }

    synchronized CallObject getRegistered(String uri) {
        return requests.get(uri);
    }

    synchronized void put(String uri, CallObject callObject) {
        requests.put(uri, callObject);
    }

    synchronized void removeRequest(String uri) {
        requests.remove(uri);
    }
}
