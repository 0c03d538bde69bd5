/*
 * Resolves the "issue_country" parameter; resolve is overridden only to make the inherited
 * protected method public for the interface.
 */
package app.account;

import java.util.Map;

public class IssueCountryResolver extends AbstractCountryResolver implements CountryGroupResolver {
    @Override
    protected String resolveCountry(Map<String, String> params) {
        return params.get("issue_country");
    }

    @Override
    public String resolve(Map<String, String> routerParams) {
        return super.resolve(routerParams);
    }
}
