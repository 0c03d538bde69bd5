package app.account;

import com.huawei.hms.auth.api.DefaultAuthChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于ApiTask->onRequest上，表示该接口含需要检查的权限
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthCheck {

	/**
	 * 接口需要的权限，该权限将通过分发时传递给AuthChecker实例
	 *
	 * @return 接口需要的权限
	 */
	String scope();

	/**
	 * 接口检查器，用于接口分发时检查权限
	 *
	 * @return 接口需要的检查器
	 */
	Class<? extends AuthChecker> checker() default DefaultAuthChecker.class;
}
