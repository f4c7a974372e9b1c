package app.pin.ui;

import com.google.gson.Gson;

/**
 * JSON text to and from the SDK's beans (Gson).
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object the text holds; null when the text is empty or not of that form. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (HexUtil.isBlank(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
