// Stand-in for the telrono ad SDK's JSON bean base: a bean's public fields marshal to a JSONObject
// under their names (or the JsonField name); BeanField(marshallable = false) keeps a field out.
package com.telrono.advlib.__remote__.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public class JSONBeanFrm implements Cloneable, Serializable {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonField {
        String fieldname();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface BeanField {
        boolean marshallable() default true;
    }

    static String keyOf(Field field) {
        JsonField named = field.getAnnotation(JsonField.class);
        return named != null ? named.fieldname() : field.getName();
    }

    static boolean isMarshalled(Field field) {
        if (Modifier.isStatic(field.getModifiers())) {
            return false;
        }
        BeanField bean = field.getAnnotation(BeanField.class);
        return bean == null || bean.marshallable();
    }

    public JSONObject marshal() {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            if (!isMarshalled(field)) {
                continue;
            }
            try {
                json.put(keyOf(field), toJson(field.get(this)));
            } catch (Exception e) {
                WriteLog(Log.WARN, "marshal " + field.getName() + ": " + e);
            }
        }
        return json;
    }

    private static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONBeanFrm) {
            return ((JSONBeanFrm) value).marshal();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (Exception ignored) {
                }
            }
            return object;
        }
        return value;
    }

    public JSONBeanFrm cloneBean() {
        try {
            return (JSONBeanFrm) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void WriteLog(int priority, String message) {
        Log.println(priority, getClass().getSimpleName(), message);
    }
}
