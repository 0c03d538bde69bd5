/*
 * A single shared instance whose clear() empties the CookieHelper store. It keeps no state of its
 * own, so all session data lives there.
 */
package app.account;

/**
 * The account-server session state kept between requests: its cookies. Cleared when the session
 * expires or the token turns invalid.
 */
public final class SessionCache {
    private static final SessionCache INSTANCE = new SessionCache();

    private SessionCache() {
    }

    public static SessionCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        CookieHelper.getInstance().clear();
    }
}
