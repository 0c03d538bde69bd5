/*
 * Base for request handlers. The caller sets identity and callback, then dispatch runs the session
 * check and the annotation-driven permission check before handing the request to the subclass's
 * onRequest. createRequest builds the empty request object to decode into, taking its class from
 * the type argument of the nearest generic superclass.
 */
package app.account;

import com.huawei.hms.core.common.message.ClientIdentity;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * 接口任务抽象类
 *
 */
public abstract class ApiTask<REQUEST extends ApiMessage> {

    public ClientIdentity identity;  //客户端标识

    public ResponseCallback callback; //发送响应

    /**
     * 请求处理入口，先校验Session，然后校验权限，是否符合接口规范
     *
     * @param request 请求体
     */
    public final void dispatch(REQUEST request) {
        int errCode = 0;

        // Identities for which isHwidCar is true skip both checks and go straight to onRequest.
        if (!identity.isHwidCar()) {
            // 检查session
            errCode = checkSession(request);
            // 检查client权限是否合法
            if (errCode == 0) {
                // Permissions are checked only after the session has passed.
                errCode = checkAuth(request);
            }
        }

        // Only a positive code stops the request; zero or a negative code lets it through to
        // onRequest.
        if (errCode > 0) { //表示已经拦截，报错返回
            callback.sendStatus(errCode);
        } else {
            onRequest(request);
        }
    }

    protected int checkSession(REQUEST request) {
        return SessionManager.getInstance().verifySession(identity) ? 0 : 907135006;
    }

    /**
     * 根据onRequest上的@AuthCheck注解检查权限
     */
    protected int checkAuth(REQUEST request) {
        try {
            // Looks up onRequest declared on the concrete class for the exact runtime class of the
            // request. If it is declared only in a superclass, this throws and the check returns
            // 907135001.
            Method method = getClass().getDeclaredMethod("onRequest", request.getClass());
            if (method.isAnnotationPresent(AuthCheck.class)) {
                AuthCheck authCheck = method.getAnnotation(AuthCheck.class);
                String scope = authCheck.scope();
                // A new checker is created for every request, so the checker class needs an
                // accessible no-argument constructor.
                AuthChecker checker = authCheck.checker().newInstance();
                return checker.check(identity, scope, request);
            }
            // An onRequest without the annotation needs no permission.
            return 0;
        } catch (Throwable t) {
            Logger.debug("AIDLRequest", "Exception when instancing or executing AuthChecker, exception: " + t);
            String appId = identity == null ? "" : identity.getAppId();
            ErrorReporter.getInstance().report(907135001, appId,
                    10004, "AIDLRequest", "Exception when instancing or executing AuthChecker, exception: " + t);
        }
        // Reached only after an exception above.
        return 907135001;
    }

    /**
     * 执行请求
     */
    protected abstract void onRequest(REQUEST request);


    public REQUEST createRequest() {
        REQUEST request = null;
        Class<REQUEST> requestClass = getRequestClass();
        String className = null;
        try {
            className = requestClass.getName();
            request = requestClass.newInstance();
        } catch (Exception e) {
            Logger.debugWithThrowable("AIDLRequest", "Exception when creating Request-Parameter instance.", e);
            Logger.error("AIDLRequest", "Exception when creating Request-Parameter instance, ClassName: " + className);
        }
        // Returns null if the class can't be instantiated; the caller gets no exception.
        return request;
    }

    /**
     * 获取请求体类型
     */
    private Class<REQUEST> getRequestClass() {
        Class<?> subClass = getClass();
        java.lang.reflect.Type superClass = subClass.getGenericSuperclass();

        // Walks up from the concrete class until a superclass is written with type arguments. For
        // example, ConnectRequest extends ApiTask<ConnectInfo>, which gives ConnectInfo.
        while (!(superClass instanceof ParameterizedType)) {
            subClass = subClass.getSuperclass();
            superClass = subClass.getGenericSuperclass();
        }

        java.lang.reflect.Type[] types = ((ParameterizedType) superClass).getActualTypeArguments();
        return (Class<REQUEST>) TypeUtils.resolveRawClass(types[0]);
    }

}
