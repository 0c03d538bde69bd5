/*
 * Describes an API scope by a name, a uri and a default flag, and can be serialized. Equality and
 * hash code use only the uri, so two scopes with the same uri but different names or flags are
 * equal.
 */
package com.huawei.hms.auth.scope.bean;

import java.io.Serializable;

public class Scope implements Serializable{

    private static final long serialVersionUID = 1202593833684048326L;

    /**
     * When true, AppScope.checkPermission allows the scope without any grant or expiry check.
     */
    private boolean defalut;

    private String name;

    private String uri;

    public void setDefault(boolean isDefault) {
        this.defalut = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getURI() {
        return uri;
    }

    public boolean isDefault() {
        return this.defalut;
    }

    @Override
    public boolean equals(Object o) {
        // Two scopes with null uris are equal, and a null uri never equals a non-null one. Because
        // getClass is compared, an instance of a subclass is never equal to a plain Scope.
        if (this != o) {
            if (o != null && this.getClass() == o.getClass()) {
                Scope scope = (Scope)o;
                if (this.uri != null) {
                    return this.uri.equals(scope.uri);
                }

                if (scope.uri != null) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return this.uri != null? this.uri.hashCode():0;
    }
}
