package com.fanzhou.common;

import com.google.gson.Gson;

/**
 * The app's one Gson.
 */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
