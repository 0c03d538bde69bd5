package app.account;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so reflection can read it; only fields may carry it. scope is the permission
 * and ppi the requested scope that let RespDataHandler hand the field on.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMapping {
    String key();
    String scope() default "";
    String ppi() default "";
}
