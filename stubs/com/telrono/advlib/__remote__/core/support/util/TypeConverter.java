// Stand-in for the telrono ad SDK's value converter: a value of the asked type, a number for a
// numeric type, a string for String, else the default.
package com.telrono.advlib.__remote__.core.support.util;

public class TypeConverter {
    public static <T> T convert(Object value, Class<T> type) {
        return convert(value, type, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        try {
            if (type == String.class) {
                return (T) String.valueOf(value);
            }
            if (type == Integer.class) {
                return (T) Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
            }
        } catch (NumberFormatException ignored) {
        }
        return defaultValue;
    }
}
