/*
 * Wraps one shared Gson instance. fromJson turns a parse error into a logged warning and a null
 * result, while toJson lets any exception through.
 */
package app.account;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to beans and back, by field name.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /**
     * Returns null when the text is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson returns null without throwing for null or empty JSON text.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogFacade.warn("PushLogAC3201", "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object bean) {
        return GSON.toJson(bean);
    }
}
