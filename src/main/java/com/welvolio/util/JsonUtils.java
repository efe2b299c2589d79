/*
 * Converts org.json rows into insertion-ordered maps of strings, lists of such maps, or fastjson
 * beans; toMap and toBean only delegate.
 */
package com.welvolio.util;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 转换：server rows become maps of text (nested objects and arrays as their JSON text, null
 * as ""), read by key in the lists; a whole row can also become a bean.
 */
public class JsonUtils {

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> jsonToMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A null object gives an empty map, never null, so callers can read keys without a check.
        if (json == null) return (Map<String, V>) map;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // An explicit JSON null comes back as JSONObject.NULL, whose toString is "null", so it
            // must be caught by identity to become "".
            map.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
        }
        return (Map<String, V>) map;
    }

    public static <V> Map<String, V> toMap(JSONObject json) {
        return jsonToMap(json);
    }

    public static <V> List<Map<String, V>> jsonArrayToMapList(JSONArray array) {
        List<Map<String, V>> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Elements that are not objects, such as numbers or nested arrays, are skipped, so the
            // list can be shorter than the array.
            if (item != null) list.add(JsonUtils.<V>jsonToMap(item));
        }
        return list;
    }

    public static <T> T jsonToObject(JSONObject json, Class<T> clazz) {
        // Goes through the JSON text so fastjson does the field binding.
        return json == null ? null : JSON.parseObject(json.toString(), clazz);
    }

    public static <T> T toBean(JSONObject json, Class<T> clazz) {
        return jsonToObject(json, clazz);
    }
}
