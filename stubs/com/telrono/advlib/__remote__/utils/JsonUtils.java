// Stand-in for the telrono ad SDK's JSON reader: fills a new bean's public fields from the keys
// of a JSONObject (the JsonField name where a field has one).
package com.telrono.advlib.__remote__.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        try {
            T bean = cls.getDeclaredConstructor().newInstance();
            for (Field field : cls.getFields()) {
                if (!JSONBeanFrm.isMarshalled(field)) {
                    continue;
                }
                String key = JSONBeanFrm.keyOf(field);
                if (!json.has(key) || json.isNull(key)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(bean, json.getString(key));
                } else if (type == int.class || type == Integer.class) {
                    field.set(bean, json.getInt(key));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, json.getLong(key));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, json.getDouble(key));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, json.getBoolean(key));
                } else if (List.class.isAssignableFrom(type)) {
                    JSONArray array = json.getJSONArray(key);
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.get(i));
                    }
                    field.set(bean, list);
                } else if (JSONBeanFrm.class.isAssignableFrom(type)) {
                    field.set(bean, fromJson(json.getJSONObject(key), type));
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + cls.getName() + " from JSON", e);
        }
    }
}
