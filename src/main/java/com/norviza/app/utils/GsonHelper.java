/*
 * Shares a single static Gson for parsing and serialising. On a parse failure fromJson logs the
 * class and message under tag "hm" instead of throwing.
 */
package com.norviza.app.utils;

import android.util.Log;

import com.google.gson.Gson;

/**
 * One shared Gson. fromJson never throws: bad or empty input gives null.
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        // Null input returns before Gson is called.
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.e("hm", "GsonHelper.fromJson " + cls.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
