/*
 * Stand-in for the analytics SDK client: each event is posted at once, as JSON, to the collect URL
 * of its config (type 0: operation events, type 1: maintenance events) under /<tag>/<type>.
 * Nothing is held back, so onReport has nothing to upload.
 */
package app.account;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsClient {
    private static final String TAG = "AnalyticsClient";
    private final Context context;
    private final String tag;
    private final AnalyticsConfig operConfig;
    private final AnalyticsConfig maintConfig;
    private final String uuid = UUID.randomUUID().toString();

    private AnalyticsClient(ClientBuilder builder, String tag) {
        this.context = builder.context;
        this.tag = tag;
        this.operConfig = builder.operConfig;
        this.maintConfig = builder.maintConfig;
    }

    public static final class ClientBuilder {
        private final Context context;
        private AnalyticsConfig operConfig;
        private AnalyticsConfig maintConfig;

        public ClientBuilder(Context context) {
            this.context = context;
        }

        public ClientBuilder setOperConfig(AnalyticsConfig config) {
            this.operConfig = config;
            return this;
        }

        public ClientBuilder setMaintConfig(AnalyticsConfig config) {
            this.maintConfig = config;
            return this;
        }

        public AnalyticsClient create(String tag) {
            return new AnalyticsClient(this, tag);
        }
    }

    public void onReport(int type) {
        Logger.info(TAG, "report " + type + ": events were sent as they came");
    }

    public void onEvent(int type, String id, Map<String, String> params) {
        send(type, id, new JSONObject(params));
    }

    public void onEventWithContext(Context eventContext, String key, String value) {
        send(0, key, value);
    }

    private void send(int type, String event, Object value) {
        AnalyticsConfig config = type == 0 ? operConfig : maintConfig;
        if (config == null || config.collectUrl == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject().put("event", event).put("value", value);
            if (config.enableUuid) {
                body.put("uuid", uuid);
            }
            if (config.enableUdid) {
                body.put("udid", DeviceIdentifiers.getUdid());
            }
            if (config.enableImei) {
                body.put("imei", DeviceIdentifiers.getImei(context));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(config.collectUrl + "/" + tag + "/" + type).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            Logger.info(TAG, "event " + event + " sent: " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | JSONException e) {
            Logger.error(TAG, "event " + event + " not sent: " + e);
        }
    }
}
