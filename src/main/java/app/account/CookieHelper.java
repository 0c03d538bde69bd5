/*
 * One shared cookie jar: saveCookies keeps each Set-Cookie header's name and value without its
 * attributes. addCookies writes all kept cookies as one Cookie header into an outgoing header map.
 * Cookies stay in first-seen order, a repeated name replaces the earlier value, and clear empties
 * the jar.
 */
package app.account;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Keeps the cookies the account server sets in successful answers and sends them with later
 * requests.
 */
public final class CookieHelper {
    private static final CookieHelper INSTANCE = new CookieHelper();

    private final Map<String, String> cookies = new LinkedHashMap<>();

    private CookieHelper() {
    }

    public static CookieHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void addCookies(Map<String, String> headers) {
        if (!cookies.isEmpty()) {
            StringBuilder value = new StringBuilder();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                value.append(value.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            headers.put("Cookie", value.toString());
        }
    }

    public synchronized void saveCookies(Headers headers) {
        if (headers == null) {
            return;
        }
        for (String setCookie : headers.values("Set-Cookie")) {
            // Only the part before the first semicolon counts, so "sid=abc; Path=/" keeps sid as
            // "abc". A pair without '=', or with nothing before it, is skipped.
            String pair = setCookie.split(";", 2)[0];
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /** Forgets the cookies (the session they belong to has ended). */
    public synchronized void clear() {
        cookies.clear();
    }
}
