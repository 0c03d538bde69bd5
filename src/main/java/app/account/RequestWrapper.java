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
    private ResultCallback3 callback;

    /**
     * Either argument may be null; RemoteCallTask then skips the call or the notification.
     */
    public RequestWrapper(RemoteCall action, ResultCallback3 callback) {
        this.biz = action;
        this.callback = callback;
    }
    
    public RemoteCall getBiz() {
        return biz;
    }
    
    public ResultCallback3 getCallback() {
        return callback;
    }
}
