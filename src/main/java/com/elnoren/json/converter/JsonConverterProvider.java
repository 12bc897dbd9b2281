/*
 * create makes a fresh default Gson on every call, fromJson included, so no instance is shared
 * between calls.
 */
package com.elnoren.json.converter;

import com.google.gson.Gson;

/**
 * Supplies the JSON engine of the network layer.
 */
public class JsonConverterProvider {
    public static Gson create() {
        return new Gson();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return create().fromJson(json, type);
    }
}
