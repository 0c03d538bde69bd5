package app.account;

/**
 * Holds the device's config store. Only what DeviceIdProvider uses; the GRS area's fuller
 * ConfigManager replaces this one.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final ConfigStore configStore = new ConfigStore();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }
}
