package utils;

import java.util.Map;

public class ConfigValues {

    /** The int at the end of the keys' path in nested maps, or the default. */
    public static int get(Map<String, Object> config, int defaultValue, String... keys) {
        Object value = config;
        for (String key : keys) {
            if (!(value instanceof Map)) {
                return defaultValue;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }
}
