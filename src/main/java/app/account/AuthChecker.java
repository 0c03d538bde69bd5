package app.account;

import com.huawei.hms.core.common.message.ClientIdentity;

/**
 * 权限检查器，用于接口分发时校验客户端是否有足够的权限
 *
 */
public interface AuthChecker {

    /**
     * 权限检查器，在接口分发时，用于检查接口调用方是否有足够的权限
     *
     * @param identity 客户端身份
     * @param scope    通过@AuthCheck注解指定的权限
     * @param request  被分发的请求Java bean
     * @return 检查结果（0：成功 其他：失败）
     */
    int check(ClientIdentity identity, String scope, ApiMessage request);
}
