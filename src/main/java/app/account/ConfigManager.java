/*
 * Serves named service groups from the shipped route settings, parsing the file once into the
 * services object and keeping it. Each lookup gets a new ServiceGroup wrapper, or callers can ask
 * for the set of names. Loading waits for GrsContextHolder to have a context: before then each
 * call gets a fresh empty object and nothing is kept, so a later call still reads the file. The
 * ConfigStore is created with the manager and shared by every caller.
 */
package app.account;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the route settings shipped in assets/grs_service_settings.json (services, each with its
 * items) and the ConfigStore. The settings are read on first use; until a context is known
 * (GrsContextHolder) or when the file is missing or invalid there are no services.
 */
public final class ConfigManager {
    private static final String SETTINGS_FILE = "grs_service_settings.json";
    private static final ConfigManager instance = new ConfigManager();

    private final ConfigStore configStore = new ConfigStore();
    private JSONObject services;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    /**
     * Null when the settings have no service of that name.
     */
    public ServiceGroup getServiceGroup(String serviceName) {
        JSONObject group = serviceName == null ? null : loadServices().optJSONObject(serviceName);
        return group == null ? null : new ServiceGroup(group);
    }

    public Set<String> getServiceNames() {
        Set<String> names = new HashSet<>();
        Iterator<String> keys = loadServices().keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        return names;
    }

    private synchronized JSONObject loadServices() {
        if (services == null) {
            if (GrsContextHolder.getInstance().getContext() == null) {
                return new JSONObject();
            }
            String content = GrsUtils.getConfigContent(SETTINGS_FILE);
            try {
                // An empty file and a parse error both keep an empty object, so the file is not
                // read again for the life of the process. A file without a "services" object also
                // ends in the catch.
                services = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content).getJSONObject("services");
            } catch (JSONException e) {
                GrsLogger.logErrorWithThrowable("route settings JSONException: ", e, false);
                services = new JSONObject();
            }
        }
        return services;
    }
}
