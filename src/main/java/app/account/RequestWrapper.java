package app.account;

/**
 * 请求封装类
 */
public class RequestWrapper {
    
    /**
     * 请求类
     */
    private RemoteCall biz;
    
    /**
     * 异步回调接口
     */
    private RequestResultCallback callback;

    /**
     * Either argument may be null; RemoteCallTask then skips the call or the notification.
     */
    public RequestWrapper(RemoteCall action, RequestResultCallback callback) {
        this.biz = action;
        this.callback = callback;
    }
    
    public RemoteCall getBiz() {
        return biz;
    }
    
    public RequestResultCallback getCallback() {
        return callback;
    }
}
