package app.account;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 连接配置接口
 * 
 */

public interface HttpConnection {
    
    /**
     * 发送网络请求
     */
    public int request(String url, OutputStream out, Map<String, String> headers) throws IOException;
    
    
    /**
     * 关闭
     */
    public void close();
}
