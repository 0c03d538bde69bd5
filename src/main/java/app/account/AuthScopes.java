/*
 * Groups scope checks. ScopeMatcher.DEFAULT accepts exactly two fixed account scope URIs, compared
 * ignoring case. It returns false for null or any other string.
 */
package app.account;

public final class AuthScopes {
    public interface ScopeMatcher {
        ScopeMatcher DEFAULT = new ScopeMatcher() {
            @Override
            public boolean matches(String scope) {
                return "https://www.huawei.com/auth/account/base.profile/accesstoken".equalsIgnoreCase(scope)
                        || "https://www.huawei.com/auth/account/base.profile/serviceauthcode".equalsIgnoreCase(scope);
            }
        };

        boolean matches(String scope) ;
    }
    
}
