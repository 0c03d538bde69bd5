/*
 * Reduces a reflective Type to its raw Class. A Class is returned as is, and a parameterized type
 * such as List<String> gives List. A type variable resolves through its first bound, or to Object
 * when it has none. Any other kind throws IllegalArgumentException.
 */
package app.account;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class TypeUtils {
    public static Class<?> resolveRawClass(Type type) {
        if(type instanceof Class) {
            return (Class)type;
        } else if(type instanceof ParameterizedType) {
            return (Class)((ParameterizedType)type).getRawType();
        } else if(type instanceof TypeVariable) {
            TypeVariable tv = (TypeVariable)type;
            return tv.getBounds().length == 0?Object.class: resolveRawClass(tv.getBounds()[0]);
        } else {
            throw new IllegalArgumentException("not supported: " + type.getClass());
        }
    }
}
