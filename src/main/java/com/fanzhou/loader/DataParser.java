/*
 * Helpers for reading server replies. type builds a ParameterizedType at runtime so Gson can read
 * generic targets. parseObject fills a Result from its raw JSON envelope: the status and message
 * always, and the data only on success.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.fanzhou.common.GsonProvider;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DataParser {
    /**
     * The type {@code raw<args...>}, for Gson.
     */
    public static ParameterizedType type(final Class raw, final Class... args) {
        // With getOwnerType returning null, this describes only top-level raw types:
        // type(ListData.class, String.class) stands for ListData<String>.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                // Returns a clone, so callers cannot change the stored type arguments.
                return args.clone();
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public String toString() {
                return raw.getName() + Arrays.toString(args);
            }
        };
    }

    /**
     * Reads the envelope {"result", "msg", "data"} of {@code result}'s raw data: the status is the
     * "result", the message "msg" (or "errorMsg"), the data "data" as a {@code clazz}.
     */
    public static void parseObject(Context context, Result result, Class<?> clazz) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // A missing or non-numeric "result" reads as 0, which counts as failure.
            result.setStatus(json.optInt("result"));
            // "msg" takes precedence; "errorMsg" is used only when "msg" is absent.
            String msg = json.optString("msg", json.optString("errorMsg"));
            result.setMessage(msg);
            // When "data" is a nested object, optString returns its JSON text, which Gson then
            // parses again.
            String data = json.optString("data");
            if (result.getStatus() == 1 && data.length() > 0) {
                // Data is parsed only for status 1 with non-empty data, so a failed reply keeps
                // any earlier data.
                result.setData(GsonProvider.getGson().fromJson(data, clazz));
            }
        } catch (Exception e) {
            // Bad JSON or a Gson failure marks the result as failed.
            result.setStatus(0);
            e.printStackTrace();
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
