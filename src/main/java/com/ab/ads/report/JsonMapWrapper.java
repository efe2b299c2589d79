/*
 * Flattens one object, one level deep, into a new string-keyed map. toMap picks the Map,
 * JSONObject or reflection path by the object's runtime type, and wrap makes the same call. Nested
 * values are put in as they are, so callers walk a path by calling toMap again on each value.
 */
package com.ab.ads.report;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 把任意对象看成"字段名 -> 值"的表，用来沿路径读第三方广告对象里的数据。
 * Map 原样返回，JSONObject 按键展开，其他对象按字段（含父类字段）展开；null 为空表。
 */
public class JsonMapWrapper {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object obj) {
        Map<String, Object> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        if (obj instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) obj).entrySet()) {
                // Keys become strings through String.valueOf. A null key becomes "null", and keys
                // 1 and "1" map to the same entry, where the later one wins.
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return map;
        }
        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns the stored value, so a JSON null comes through as JSONObject.NULL,
                // not as Java null.
                map.put(key, json.opt(key));
            }
            return map;
        }
        // Walks from the runtime class up through its superclasses, stopping before Object.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Subclass fields are seen first, so when a parent declares a field with the same
                // name, the subclass value is kept and the parent's field is skipped. Static
                // fields are never included.
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    // A field that cannot be made accessible or read is left out of the map
                    // without any error.
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(obj));
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }

    public static Map<String, Object> wrap(Object obj) {
        return toMap(obj);
    }
}
