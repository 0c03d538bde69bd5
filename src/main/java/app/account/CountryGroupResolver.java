/*
 * Contract AddressRouter calls to map router params to a country group.
 */
package app.account;

import java.util.Map;

public interface CountryGroupResolver {

    String resolve(Map<String, String> routerParams);

}
