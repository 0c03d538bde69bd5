/*
 * Resolves the address map of one service for a set of router parameters. getAddresses returns the
 * service's serving addresses when its name is "no_route". Otherwise it asks getCountryGroup for a
 * country value and looks addresses up by that value. getCountryGroup treats the service name as
 * the routing key, choosing among "reg_country", "ser_country" and "issue_country". A
 * ">"-separated name is first reduced by pickCountryKey to the first key whose parameter is
 * non-empty.
 */
package app.account;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AddressRouter {
    /**
     * The only keys pickCountryKey may choose; they match the map keys built by RouterRequest and
     * read by the three resolvers.
     */
    public static final Set<String> supportedCountryKeys = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("ser_country");
            add("reg_country");
            add("issue_country");
        }
    });
    private final ServiceInfo serviceInfo;

    public AddressRouter(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public Map<String, String> getAddresses(Map<String, String> params) {
        // Stays an empty map when serviceInfo is null, so that case yields empty rather than null;
        // the routed branch below may still return null.
        Map<String, String> addrs = new HashMap<>();
        if (serviceInfo == null) {
            GrsLogger.logError("serviceInfo null.", false);
        } else {
            if ("no_route".equals(serviceInfo.getServiceName())) {
                // NO_ROUTE_POLICY:no route
                GrsLogger.logInfo("getAddress(Map<String, String> params) NO_ROUTE_POLICY.", false);
                addrs = serviceInfo.getServingAddress();
            } else {
                // route by country group
                String serviceCountry = getCountryGroup(params);
                addrs = serviceInfo.getAddressByGroup(serviceCountry);
                if (addrs == null) {
                    GrsLogger.logDebug("getAddress addresses is null.", false);
                }
            }
        }
        return addrs;
    }

    /**
     * get country group.
     *
     * @param params router params.
     * @return country group, "" if there is no service info, or null if it cannot be resolved.
     */
    public String getCountryGroup(Map<String, String> params) {
        String router = null;
        String servingCountryGroup;
        if (serviceInfo == null) {
            GrsLogger.logError("getRouteContryGroup serviceInfo null.", false);
            return "";
        }
        router = serviceInfo.getServiceName();
        // Example: for name "ser_country>reg_country" with ser_country="" and reg_country="DE",
        // ser_country is skipped as empty and router becomes "reg_country", so "DE" is returned.
        // If no key qualifies, router becomes "" and the method returns null.
        if (!TextUtils.isEmpty(router) && router.indexOf(">") != -1) {
            router = pickCountryKey(router, params);
        }
        final CountryGroupResolver countryGroupResolver;
        if ("reg_country".equals(router)) {
            countryGroupResolver = new RegCountryResolver();
        } else if ("ser_country".equals(router)) {
            countryGroupResolver = new ServingCountryResolver();
        } else if ("issue_country".equals(router)) {
            countryGroupResolver = new IssueCountryResolver();
        } else {
            GrsLogger.logWarn("getRouteContryGroup router is null.", false);
            return null;
        }
        // The group is the raw parameter value, because each resolver returns params.get(key)
        // unchanged; a missing key therefore yields null here.
        servingCountryGroup = countryGroupResolver.resolve(params);
        if (servingCountryGroup == null) {
            GrsLogger.logWarn("getRouteContryGroup servingCountryGroup is null.", false);
            return null;
        }

        return servingCountryGroup;
    }

    /**
     * Picks the first supported country key of a ">"-separated router whose param is not empty.
     *
     * @param router router keys separated by ">".
     * @param params router params.
     * @return the picked key, or "" if none matches.
     */
    private String pickCountryKey(String router, Map<String, String> params) {
        if (router.contains(">")) {
            String[] countryArray = router.split(">");
            for (int i = 0; i < countryArray.length; i++) {
                // Order in the router string sets priority: the earliest supported key with a
                // non-empty value wins, and unknown keys are skipped. params must be non-null
                // here.
                if (supportedCountryKeys.contains(countryArray[i]) && !TextUtils.isEmpty(params.get(countryArray[i]))) {
                    return countryArray[i];
                }
            }
        }
        return "";
    }
}
