/*
 * Eager singleton holding one default-configured Gson shared across the process.
 */
package com.jalrodex.common.util;

import com.google.gson.Gson;

public class GsonUtils {
    private static final GsonUtils instance = new GsonUtils();

    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
