/*
 * Turns a string into a JSONObject, returning null for null input or for anything JSONException
 * rejects, such as array text.
 */
package com.bellalor.commonlib.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析；不是 JSON 对象时返回 null
 */
public class JsonUtils {

    public static JSONObject parseJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
