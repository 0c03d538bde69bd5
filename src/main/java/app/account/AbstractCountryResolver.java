/*
 * resolve delegates to resolveCountry, which each subclass implements by reading one country
 * parameter.
 */
package app.account;

import java.util.Map;

public abstract class AbstractCountryResolver  {

    protected String resolve(Map<String, String> routerParams) {
        return resolveCountry(routerParams);
    }

    protected abstract String resolveCountry(Map<String, String> routerParams);
}
