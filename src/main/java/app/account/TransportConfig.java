/*
 * Singleton that supplies fixed connection details for in-process calls: the transport class name
 * as the route, a fixed app id string, the application context, and a connection state that is
 * always reported as connected.
 */
package app.account;

import android.content.Context;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.core.common.message.InAppTransport;

/**
 * 连接器配置提供类，InApp调用时提供连接所需的信息
 *
 */
public final class TransportConfig implements ApiClient {
    private static final TransportConfig INSTANCE = new TransportConfig();

    private TransportConfig() {

    }

    public static TransportConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 获取接口请求路由
     *
     * @return 接口请求路由
     */
    @Override
    public String getConnectorClassName() {
        // The route is the transport class name.
        return InAppTransport.class.getName();
    }

    /**
     * 获取APPID
     *
     * @return 应用Id
     */
    @Override
    public String getAppId() {
        return "APP_ID_PLACEHOLDER";
    }

    /**
     * 获取SDK上下文
     *
     * @return SDK上下文
     */
    @Override
    public Context getContext() {
        return CoreApplication.getAppContext();
    }

    /**
     * 判断是否已经连接
     *
     * @return 是否已经连接，或者不需要连接
     */
    @Override
    public boolean isConnected() {
        return true;
    }
}
