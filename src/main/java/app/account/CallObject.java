/*
 * Registry entry that pairs a handler class with a flag telling whether outside callers may invoke
 * it, and creates a fresh handler instance on each request.
 */
package app.account;

/**
 * 接口调用信息记录
 *
 */
final class CallObject {
    private final Class<? extends ApiTask<?>> requestClass; //接口请求被分发的目标类
    private final boolean export; //允许外界应用调用此接口

    /**
     * 接口调用信息
     *
     * @param requestClass 请求分发的接口类型
     * @param export       True:允许外界应用调用此接口
     */
    public CallObject(Class<? extends ApiTask<?>> requestClass, boolean export) {
        if (requestClass == null) {
            throw new NullPointerException("requestClass must not be null.");
        }
        this.requestClass = requestClass;
        this.export = export;
    }

    public boolean isExport() {
        return export;
    }

    /**
     * 创建请求处理器
     */
    public ApiTask<ApiMessage> createHandler() {
        ApiTask<ApiMessage> handler = null;
        try {
            // A new handler is made per call, so fields set on it such as identity and callback
            // are not shared between requests; returns null if instantiation fails.
            handler = (ApiTask<ApiMessage>) requestClass.newInstance();
        } catch (Exception e) {
            Logger.debugWithThrowable("CallObject", "Exception when creating Request-Handler instance.", e);
            Logger.error("CallObject", "Exception when creating Request-Handler instance, ClassName: " + requestClass.getName());
        }
        return handler;
    }

    @Override
    public String toString() {
        return "{export: " + export + ", requestClass: " + requestClass.getName() + "}";
    }
}
