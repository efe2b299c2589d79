/*
 * Hands every caller the single Gson created when the class loads.
 */
package com.bellalor.commonlib.utils;

import com.google.gson.ab.Gson;

/**
 * 共用的 Gson 实例
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
