/*
 * Stand-in for AndroidX WorkManager's input data (androidx.work.Data), whose served versions do
 * not fit this app's support-library base: an unmodifiable key/value map of simple values.
 */
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Data {
    private final Map<String, Object> mValues;

    private Data(Map<String, Object> values) {
        mValues = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putAll(Map<String, Object> values) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                // The library's Data also accepts arrays of these types, but this stub rejects any
                // array with an IllegalArgumentException.
                if (value != null && !(value instanceof String || value instanceof Boolean
                        || value instanceof Integer || value instanceof Long
                        || value instanceof Float || value instanceof Double)) {
                    throw new IllegalArgumentException("Key " + entry.getKey() + " has invalid type " + value.getClass());
                }
                mValues.put(entry.getKey(), value);
            }
            return this;
        }

        public Data build() {
            return new Data(mValues);
        }
    }
}
