/*
 * Parses the shipped route config into GrsApplication entries, each with its services and country
 * groups, and registers them in an ApplicationManager wrapped in an ApplicationServiceQuery.
 * Loading is synchronized and happens on the first call. A failed load leaves the field null, so
 * every later call reads and parses the file again. Any missing required key (name, services,
 * countryGroups, routeBy, servings, countryGroup, addresses, countries, id) throws a
 * JSONException, which discards the whole config rather than skipping one entry.
 */
package app.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the shipped local route config (assets/grs_app_global_route_config.json) into an
 * ApplicationManager once, on first use. Null when the file is missing or invalid.
 */
public final class ConfigMgrProvider {
    private static final String CONFIG_FILE = "grs_app_global_route_config.json";
    private static ApplicationServiceQuery configMgr;

    private ConfigMgrProvider() {
    }

    public static synchronized ApplicationServiceQuery getConfigMgr() {
        if (configMgr == null) {
            configMgr = load(GrsUtils.getConfigContent(CONFIG_FILE));
        }
        return configMgr;
    }

    private static ApplicationServiceQuery load(String content) {
        if (TextUtils.isEmpty(content)) {
            GrsLogger.logError("local route config is empty.", false);
            return null;
        }
        try {
            ApplicationManager manager = new ApplicationManager();
            JSONArray apps = new JSONObject(content).getJSONArray("applications");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject appJson = apps.getJSONObject(i);
                GrsApplication app = new GrsApplication();
                app.setName(appJson.getString("name"));
                // cacheControl is optional and is 0 when absent.
                app.setCacheControl(appJson.optLong("cacheControl"));
                Map<String, ServiceBean> services = readServices(appJson.getJSONObject("services"));
                // The app lists the same service names that key the bean map passed beside it.
                app.setServices(new ArrayList<>(services.keySet()));
                manager.addApplication(app, services, readCountryGroups(appJson.getJSONArray("countryGroups")));
            }
            return new ApplicationServiceQuery(manager);
        } catch (JSONException e) {
            GrsLogger.logErrorWithThrowable("local route config JSONException: ", e, false);
            return null;
        }
    }

    /**
     * Keyed by the real service name. AddressRouter reads the routing policy ("ser_country",
     * "reg_country>ser_country", "no_route" ...) from the bean's service name, so the policy goes
     * there.
     */
    private static Map<String, ServiceBean> readServices(JSONObject json) throws JSONException {
        Map<String, ServiceBean> services = new LinkedHashMap<>();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject serviceJson = json.getJSONObject(name);
            ServiceBean bean = new ServiceBean();
            // For example, a service "login" with routeBy "ser_country" is stored under the key
            // "login", while its bean's service name is "ser_country".
            bean.setServiceName(serviceJson.getString("routeBy"));
            List<ServerGroup> servers = new ArrayList<>();
            JSONArray servings = serviceJson.getJSONArray("servings");
            for (int i = 0; i < servings.length(); i++) {
                JSONObject serving = servings.getJSONObject(i);
                ServerGroup group = new ServerGroup();
                // Each serving pairs a country group name with its own map of addresses.
                group.setGroupName(serving.getString("countryGroup"));
                group.setAddresses(readStrings(serving.getJSONObject("addresses")));
                servers.add(group);
            }
            bean.setServers(servers);
            services.put(name, bean);
        }
        return services;
    }

    /**
     * Keyed by country group name, each holding its country codes: the group index then maps a
     * country code to the group names that serve it.
     */
    private static Map<String, ServiceConfig> readCountryGroups(JSONArray json) throws JSONException {
        Map<String, ServiceConfig> groups = new LinkedHashMap<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject groupJson = json.getJSONObject(i);
            // A country code listed twice in one group is kept once.
            Set<String> countries = new HashSet<>();
            JSONArray codes = groupJson.getJSONArray("countries");
            for (int j = 0; j < codes.length(); j++) {
                countries.add(codes.getString(j));
            }
            ServiceConfig config = new ServiceConfig();
            config.setGroups(countries);
            // A later group with the same id replaces an earlier one.
            groups.put(groupJson.getString("id"), config);
        }
        return groups;
    }

    private static Map<String, String> readStrings(JSONObject json) throws JSONException {
        // Copies every key and its value as text into a map that keeps insertion order.
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
