/*
 * Stand-in for the analytics SDK's collector configuration: where events go and which device ids
 * they carry.
 */
package app.account;

public final class AnalyticsConfig {
    final String collectUrl;
    final boolean enableUuid;
    final boolean enableUdid;
    final boolean enableImei;

    private AnalyticsConfig(ConfigBuilder builder) {
        collectUrl = builder.collectUrl;
        enableUuid = builder.enableUuid;
        enableUdid = builder.enableUdid;
        enableImei = builder.enableImei;
    }

    public static final class ConfigBuilder {
        private String collectUrl;
        private boolean enableUuid;
        private boolean enableUdid;
        private boolean enableImei;

        public ConfigBuilder setCollectUrl(String collectUrl) {
            this.collectUrl = collectUrl;
            return this;
        }

        public ConfigBuilder setEnableUuid(boolean enable) {
            this.enableUuid = enable;
            return this;
        }

        public ConfigBuilder setEnableUdid(boolean enable) {
            this.enableUdid = enable;
            return this;
        }

        public ConfigBuilder setEnableImei(boolean enable) {
            this.enableImei = enable;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }
    }
}
