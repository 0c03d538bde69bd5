package app.account;

/**
 * 请求结果返回接口：用于处理异步callback
 */

public interface RequestResultCallback {
    
	/**
	 * 对返回结果数据进行处理
	 * @param result
	 */
    void onSuccess(String result);
    
    /**
     * 异常状态码表明
     * @param resultMessage
     */
    void onFailure(String resultMessage);
}
