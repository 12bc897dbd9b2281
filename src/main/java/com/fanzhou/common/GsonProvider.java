/*
 * Holds one shared Gson instance; Gson objects can be used from several threads.
 */
package com.fanzhou.common;

import com.google.gson.Gson;

public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
